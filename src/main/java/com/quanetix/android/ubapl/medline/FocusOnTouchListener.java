/*
 * Attached to each MedlinePage WebView so the view can take focus when it is touched.
 */
package com.quanetix.android.ubapl.medline;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the touched view focus on down and up events.
 *
 */
class FocusOnTouchListener implements View.OnTouchListener {

	final MedlinePage page;

	FocusOnTouchListener(MedlinePage medlinePage) {
		this.page = medlinePage;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if(! v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view still scrolls and handles taps.
		return false;
	}
	

}
