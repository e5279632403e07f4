/*
 * Marks the rating prompt as done through the "rating_done" property and then closes the current
 * dialog, so the choice is recorded before the dialog goes.
 */
package com.quanetix.android.ubapl;

import android.view.View;

import com.quanetix.android.ubapl.utility.AppSettings;

class RatingNoThanksListener implements View.OnClickListener {
	final UBActivity activity;

	RatingNoThanksListener(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppSettings appSettings = AppSettings.getInstance(this.activity);
		appSettings.setProperty("rating_done", "true");
		this.activity.currentDialog.dismiss();
	}
}
