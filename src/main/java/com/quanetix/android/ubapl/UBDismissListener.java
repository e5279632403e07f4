/*
 * Runs the activity's update check as soon as the dialog is dismissed, whatever caused the
 * dismissal.
 */
package com.quanetix.android.ubapl;

import android.content.DialogInterface;

class UBDismissListener implements DialogInterface.OnDismissListener {
	final UBActivity activity;

	UBDismissListener(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.checkUpdateNow();
	}
}
