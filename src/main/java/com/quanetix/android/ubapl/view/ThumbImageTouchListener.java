package com.quanetix.android.ubapl.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tapping the thumb slides the content open or closed.
 */
class ThumbImageTouchListener implements View.OnTouchListener {

	final ThumbLayout layout;

	ThumbImageTouchListener(ThumbLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			layout.animateSlide();
		}
		return true;
	}
}
