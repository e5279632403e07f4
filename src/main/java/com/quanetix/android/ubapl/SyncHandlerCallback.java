package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

/**
 * Favorites sync done (tablet): refresh the form panel and the results.
 */
class SyncHandlerCallback implements Handler.Callback {
	final MedlineActivity activity;

	SyncHandlerCallback(MedlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.searchResultsView.refresh();
		return false;
	}
}
