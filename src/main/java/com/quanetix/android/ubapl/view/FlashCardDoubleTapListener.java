package com.quanetix.android.ubapl.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlashCardDoubleTapListener implements GestureDetector.OnDoubleTapListener {

  final FlashcardStudyView host;

  FlashCardDoubleTapListener(FlashcardStudyView host) {
    this.host = host;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    host.showCard(true, false, false);
    return true;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    return false;
  }

}
