/*
 * Marks the flipper as touched and passes each touch on a list page to the back-swipe detector.
 * Returning false leaves the event to the list, so scrolling and clicks still work.
 */
package com.quanetix.android.ubapl.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class FlingTouchListener implements View.OnTouchListener
{
  final IndexFlipper flipper;
  final GestureDetector detector;

  FlingTouchListener(IndexFlipper parent, GestureDetector g)
  {
    flipper = parent;
    detector = g;
  }

  public boolean onTouch(View v, MotionEvent e)
  {
    flipper.touchActive = true;
    detector.onTouchEvent(e);
    return false;
  }
}
