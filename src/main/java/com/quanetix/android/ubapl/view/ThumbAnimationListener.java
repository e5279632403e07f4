package com.quanetix.android.ubapl.view;

import android.view.animation.Animation;

/**
 * Keeps the layout still while the content slides, then flips the open state.
 */
class ThumbAnimationListener implements Animation.AnimationListener {

	final ThumbLayout layout;

	ThumbAnimationListener(ThumbLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		layout.layoutFrozen = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.isOpen = !layout.isOpen;
		layout.layoutFrozen = false;
		layout.invalidate();
	}
}
