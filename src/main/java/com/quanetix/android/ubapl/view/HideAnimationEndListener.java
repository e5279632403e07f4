/*
 * When the card's slide-out animation finishes, asks the host, reached through the click handler,
 * to show the card with flags false, true, true, matching the no-animation path.
 */
package com.quanetix.android.ubapl.view;

import android.view.animation.Animation;

class HideAnimationEndListener implements Animation.AnimationListener {

  final FlashCardHideClick parent;

  HideAnimationEndListener(FlashCardHideClick parent) {
    this.parent = parent;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    parent.host.showCard(false, true, true);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

}
