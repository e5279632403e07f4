/*
 * Passes each touch on the card to the host's gesture detector and returns false, so the touched
 * view still handles the event itself.
 */
package com.quanetix.android.ubapl.view;

import android.view.MotionEvent;
import android.view.View;

class FlashCardTouchForwarder implements View.OnTouchListener {

  final FlashcardStudyView host;

  FlashCardTouchForwarder(FlashcardStudyView host) {
    this.host = host;
  }

  @Override
  public boolean onTouch(View view, MotionEvent me) {
    host.gestureDetector.onTouchEvent(me);

    return false;
  }

}
