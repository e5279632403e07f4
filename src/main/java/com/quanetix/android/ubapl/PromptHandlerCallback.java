package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

/**
 * Signed in (the customer key is saved): the sign-in prompt gives way to the search.
 */
class PromptHandlerCallback implements Handler.Callback {
	final MedlineActivity activity;

	PromptHandlerCallback(MedlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.searchPrompt = null;
		activity.initMedlineView();
		activity.refreshOptionsMenu();
		return false;
	}
}
