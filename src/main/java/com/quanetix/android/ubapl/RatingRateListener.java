/*
 * Records "rating_done" as "true", opens the app's market listing, then closes the current dialog;
 * the property is set first, before leaving for the listing.
 */
package com.quanetix.android.ubapl;

import android.view.View;

import com.quanetix.android.ubapl.utility.AppSettings;

class RatingRateListener implements View.OnClickListener {
	final UBActivity activity;

	RatingRateListener(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppSettings appSettings = AppSettings.getInstance(this.activity);
		appSettings.setProperty("rating_done", "true");
		UBActivity.openMarketListing(this.activity);
		this.activity.currentDialog.dismiss();
	}
}
