/*
 * Click handler that calls the host's showCard with all three flags false.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;

class HideAnswerClick implements View.OnClickListener {

  final FlashcardStudyView host;

  HideAnswerClick(FlashcardStudyView host) {
    this.host = host;
  }

  @Override
  public void onClick(View view) {
    host.showCard(false, false, false);
  }

}
