/*
 * Slides the current flash card off to the right while fading it out over 300 ms, fades the right
 * grip gradient in step, and asks the host to show the next card state once the slide ends. If the
 * host has no container or card view, it skips the animation and calls showCard at once with the
 * same arguments.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.quanetix.android.ubapl.R;

class FlashCardHideClick implements View.OnClickListener {

  final FlashcardStudyView host;

  FlashCardHideClick(FlashcardStudyView host) {
    this.host = host;
  }

  @Override
  public void onClick(View view) {
    // Both views are needed below: the card view to run the slide and the container to find the
    // gradient.
    if (host.container == null || host.flashcardView == null) {
      host.showCard(false, true, true);
      return; /*can't animate*/
    }

    /**
     * add the card switch animation - a combination of a fade and a
     * translation that slides the card right and off the screen
     */

    AnimationSet as = new AnimationSet(true);
    Animation animation = new AlphaAnimation(1.0f, 0.0f);
    animation.setDuration(300);
    as.addAnimation(animation);
    // X moves from 0 to 1.0 of the card's own width, so it ends exactly one width to the right; Y
    // stays put.
    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f);
    animation.setDuration(300);
    as.addAnimation(animation);

    // showCard runs from this end listener only after the 300 ms set finishes.
    as.setAnimationListener(new HideAnimationEndListener(this));
    host.flashcardView.startAnimation(as);

    // fade out the grip gradient
    final View gradientView = host.container.findViewById(R.id.grasp_right_gradient_v);
    // The end value 1.0f - 1.0f is 0, so the gradient fades fully out in the same 300 ms as the
    // card.
    Animation gradientViewFadeAnimation = new AlphaAnimation(1.0f, 1.0f - 1.0f);
    gradientViewFadeAnimation.setDuration(300);
    gradientViewFadeAnimation.setAnimationListener(new GradientFadeListener2(this, gradientView));
    gradientView.startAnimation(gradientViewFadeAnimation);
  }

}
