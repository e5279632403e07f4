/*
 * Animation listener that shows a view when its animation starts and sets it to GONE when it ends.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;
import android.view.animation.Animation;

class GradientFadeListener2 implements Animation.AnimationListener {

  final FlashCardHideClick parent;
  final View view;

  GradientFadeListener2(FlashCardHideClick parent, View view) {
    this.parent = parent;
    this.view = view;
  }

  @Override
  public void onAnimationEnd(Animation a) {
    // GONE keeps the gradient hidden after the fade; without it the view would return to full
    // alpha once the animation ends.
    view.setVisibility(View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animation a) {
  }

  @Override
  public void onAnimationStart(Animation a) {
    view.setVisibility(View.VISIBLE);
  }

}
