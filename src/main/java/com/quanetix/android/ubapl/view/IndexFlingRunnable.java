package com.quanetix.android.ubapl.view;

/**
 * Slides the index panel a step a frame in the direction of the fling: towards its
 * left edge (closed) for a negative velocity, else open.
 */
class IndexFlingRunnable implements Runnable
{
  final IndexView view;

  IndexFlingRunnable(IndexView view)
  {
    this.view = view;
  }

  public void run()
  {
    boolean closing = view.flingVelocity < 0;
    float step = view.maxOffsetX / 6;
    view.dragX = view.clamp(view.dragX + (closing ? -step : step), -view.maxOffsetX, 0);
    view.invalidate();
    if (view.dragX == (closing ? -view.maxOffsetX : 0))
      view.settle(!closing);
    else
      view.postDelayed(this, 16);
  }
}
