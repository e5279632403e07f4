/*
 * Turns a rightward fling on a list page into one back step of the flipper. The fling counts only
 * if its vertical drift stays within the limit and both its rightward distance and its horizontal
 * speed exceed the thresholds. Any other fling is consumed and does nothing.
 */
package com.quanetix.android.ubapl.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class BackSwipeListener extends GestureDetector.SimpleOnGestureListener
{
  final IndexFlipper flipper;
  final int minSwipeDistance;
  final int minSwipeVelocity;
  final int maxVerticalDrift;

  BackSwipeListener(IndexFlipper parent, int max_drift, int min_distance, int swipe_velocity)
  {
    flipper = parent;
    maxVerticalDrift = max_drift;
    minSwipeDistance = min_distance;
    minSwipeVelocity = swipe_velocity;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    try
    {
      if (Math.abs(e1.getY() - e2.getY()) > maxVerticalDrift)
        return true; // this is a more vertical fling so don't do anything
      else
      {
        if (e2.getX() - e1.getX() > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity)
        {
          flipper.goBack();
          // Clearing touchActive makes ContentItemClickListener ignore the item click that the
          // same gesture may also produce.
          flipper.touchActive = false;
        }
      }
    }
    catch (Exception e)
    {
    }
    return true;
  }
}
