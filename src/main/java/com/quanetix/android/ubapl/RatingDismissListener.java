/*
 * Closes the activity's current dialog without recording any rating choice.
 */
package com.quanetix.android.ubapl;

import android.view.View;

class RatingDismissListener implements View.OnClickListener {
	final UBActivity activity;

	RatingDismissListener(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.currentDialog.dismiss();
	}
}
