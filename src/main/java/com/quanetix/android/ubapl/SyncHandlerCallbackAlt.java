package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

/**
 * Favorites sync done (phone): reload the favorites list.
 */
class SyncHandlerCallbackAlt implements Handler.Callback {
	final MedlineActivity activity;

	SyncHandlerCallbackAlt(MedlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.homeView.updateBanner(activity);
		return false;
	}
}
