/*
 * Creates a WebView bound to the test activity, calls loadUrl on it, and makes it the activity's
 * whole content view.
 */
package com.quanetix.android.ubapl;

import android.view.View;
import android.webkit.WebView;

class TestWebViewClickListener implements View.OnClickListener {
	final TestActivity activity;

	TestWebViewClickListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		WebView wv = new WebView(this.activity);
		wv.loadUrl("");
		this.activity.setContentView(wv);
	}
}
