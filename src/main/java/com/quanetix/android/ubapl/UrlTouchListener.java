/*
 * Gives a label pressed feedback and treats lifting the finger as a click that calls emailSupport
 * with the url.
 */
package com.quanetix.android.ubapl;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class UrlTouchListener implements View.OnTouchListener {
	final UBActivity activity;
	final TextView label;
	final String url;

	UrlTouchListener(UBActivity activity, TextView label, String url) {
		this.activity = activity;
		this.label = label;
		this.url = url;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			this.label.setTextColor(Color.RED);
			// Consuming the down event keeps later move and up events coming to this listener.
			return true;
		} else {
			if (event.getAction() == MotionEvent.ACTION_UP)
				this.activity.emailSupport(this.url);
			// Any other action, such as cancel, only restores black.
			this.label.setTextColor(Color.BLACK);
			return false;
		}
	}
}
