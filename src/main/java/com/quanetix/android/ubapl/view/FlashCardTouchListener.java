/*
 * Feeds every motion event to the host's gesture detector without consuming it, so the view's
 * normal touch handling still runs.
 */
package com.quanetix.android.ubapl.view;

import android.view.MotionEvent;
import android.view.View;

class FlashCardTouchListener implements View.OnTouchListener {

  final FlashcardStudyView host;

  FlashCardTouchListener(FlashcardStudyView host) {
    this.host = host;
  }

  @Override
  public boolean onTouch(View v, MotionEvent motionEvent) {
    host.gestureDetector.onTouchEvent(motionEvent);

    return false;
  }

}
