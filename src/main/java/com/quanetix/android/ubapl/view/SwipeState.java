package com.quanetix.android.ubapl.view;

/**
 * Possible states for IndexViews swipe feature.
 */
enum SwipeState
{
  /**
   * IndexView's swipe states; SwipeGestureListener sets TRACKING while dragging and FLYING on a
   * fling.
   */
  ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING;
}
