/*
 * On click, hands the stored url to the activity's emailSupport method; the clicked view is not
 * used.
 */
package com.quanetix.android.ubapl;

import android.view.View;

class UrlClickListener implements View.OnClickListener {
	final UBActivity activity;
	final String url;

	UrlClickListener(UBActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		this.activity.emailSupport(this.url);
	}
}
