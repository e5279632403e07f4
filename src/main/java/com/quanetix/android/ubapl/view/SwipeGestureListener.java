/*
 * Moves an IndexView with the finger while it scrolls, and hands over to the view's fling runnable
 * when a fling is detected. onDown zeroes the offsets. Each scroll then adds the finger's movement
 * along the axis that orientation picks. The drag is clamped to one side of zero, chosen by the
 * view's edge, and limited to its maximum offset.
 */
package com.quanetix.android.ubapl.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detect left/right/up/down swipe over Components.
 *
 */
class SwipeGestureListener implements GestureDetector.OnGestureListener
{
  final IndexView swipeView;
  float offsetX;
  float offsetY;

  SwipeGestureListener(IndexView theView)
  {
    swipeView = theView;
  }

  public void setOffsets(int x, int y)
  {
    offsetX = x;  offsetY = y;
  }
  public boolean onDown(MotionEvent e1)
  {
    offsetX = offsetY = 0;
    swipeView.prepareTracking();
    return true;
  }
  public void onShowPress(MotionEvent e) {}

  public boolean onSingleTapUp(MotionEvent e1)
  {
    return false;
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    float x = 0f;
    float y = 0f;
    swipeView.swipeState = SwipeState.TRACKING;

    // orientation 1 is vertical
    if (swipeView.orientation == 1)
    {
      // distanceY is the previous position minus the new one, so subtracting it adds the movement.
      // A 10 px drag downward gives distanceY of -10 and raises offsetY by 10.
      offsetY -= distanceY;
      // For the top edge only offsets from -maxOffsetY to 0 are kept. Any other edge keeps 0 to
      // maxOffsetY.
      if (swipeView.edge == Edge.top.ordinal())
	y = swipeView.clamp(offsetY, -swipeView.maxOffsetY, 0);
      else
	y = swipeView.clamp(offsetY, 0, swipeView.maxOffsetY);
    }
    else
    {
      offsetX -= distanceX;
      if (swipeView.edge == Edge.left.ordinal())
	x = swipeView.clamp(offsetX, -swipeView.maxOffsetX, 0);
      else
      	x = swipeView.clamp(offsetX, 0, swipeView.maxOffsetX);
    }
    // Redraws only when the clamped position actually changed.
    if (x != swipeView.dragX || y != swipeView.dragY)
    {
      swipeView.dragX = x;	swipeView.dragY = y;
      swipeView.invalidate();
    }
    return true;
  }

  public void onLongPress(MotionEvent e) 
  {
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velX,
      float velY) 
  {
    swipeView.swipeState = SwipeState.FLYING;
    // Keeps only the velocity on the tracked axis for the fling runnable.
    swipeView.flingVelocity = swipeView.orientation == 1 ? velY : velX;
    swipeView.post(swipeView.flingRunnable);
    return true;
  }
}
