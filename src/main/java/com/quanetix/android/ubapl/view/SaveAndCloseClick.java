package com.quanetix.android.ubapl.view;

import android.view.View;

/**
 * Resets the current deck, then hides the card.
 */
class SaveAndCloseClick implements View.OnClickListener {

  final FlashcardStudyView host;

  SaveAndCloseClick(FlashcardStudyView host) {
    this.host = host;
  }

  @Override
  public void onClick(View view) {
    host.cardBox.resetDeck(host.getDeckId());

    host.showCard(false, false, true);
  }

}
