package com.quanetix.android.ubapl.view;

import android.view.View;

/**
 * Turns the card to its answer side.
 */
class ShowAnswerClick implements View.OnClickListener {

  final FlashcardStudyView host;

  ShowAnswerClick(FlashcardStudyView host) {
    this.host = host;
  }

  @Override
  public void onClick(View view) {
    host.showCard(true, false, false);
  }

}
