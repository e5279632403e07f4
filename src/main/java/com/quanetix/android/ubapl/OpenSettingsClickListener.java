/*
 * Opens the system Settings screen with request code 0 and, when finishAfter is set, finishes the
 * activity at once rather than when Settings returns.
 */
package com.quanetix.android.ubapl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class OpenSettingsClickListener implements
		DialogInterface.OnClickListener {
	final Activity activity;
	final boolean finishAfter;

	OpenSettingsClickListener(Activity activity, boolean finishAfter) {
		this.activity = activity;
		this.finishAfter = finishAfter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		this.activity.startActivityForResult(intent, 0);
		if (this.finishAfter)
			this.activity.finish();
	}
}
