package com.quanetix.android.ubapl.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the thumb content stay there and do not reach the page behind it.
 */
class ContentTouchListener implements View.OnTouchListener {

	final ThumbLayout layout;

	ContentTouchListener(ThumbLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
