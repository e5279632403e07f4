package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

/**
 * "Back" in the search results view.
 */
class ResultsHandlerCallback implements Handler.Callback {
	final MedlineActivity activity;

	ResultsHandlerCallback(MedlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (activity.searchResultsView != null && activity.searchResultsView.canGoBack())
			activity.searchResultsView.showPreviousPage();
		return false;
	}
}
