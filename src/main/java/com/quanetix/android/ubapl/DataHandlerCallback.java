package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

/**
 * Count of selected saved items (what 1: some, 0: none): the remove mode of the menu follows it.
 */
class DataHandlerCallback implements Handler.Callback {
	final MedlineActivity activity;

	DataHandlerCallback(MedlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.removeFavsMode = (msg.what == 1);
		activity.refreshOptionsMenu();
		return false;
	}
}
