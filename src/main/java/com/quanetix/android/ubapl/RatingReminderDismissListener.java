/*
 * On dismissal, defers the rating prompt: it sets "rating_remind_later" to "true", resets
 * "rating_open_ctr" to "1", saves the settings, and only then sends message 0 to the handler,
 * which must be non-null.
 */
package com.quanetix.android.ubapl;

import android.content.DialogInterface;
import android.os.Handler;

import com.quanetix.android.ubapl.utility.AppSettings;

class RatingReminderDismissListener implements DialogInterface.OnDismissListener {
	final UBActivity activity;
	final Handler handler;

	RatingReminderDismissListener(UBActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		AppSettings appSettings = AppSettings.getInstance(this.activity);
		appSettings.setProperty("rating_remind_later", "true");
		appSettings.setProperty("rating_open_ctr", "1");
		appSettings.save(this.activity);
		this.handler.sendEmptyMessage(0);
	}
}
