package com.quanetix.android.ubapl.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the page behind the thumb content slides the open content away.
 */
class ThumbLayoutTouchListener implements View.OnTouchListener {

	final ThumbLayout layout;

	ThumbLayoutTouchListener(ThumbLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && layout.isOpen) {
			layout.animateSlide();
		}
		return false;
	}
}
