/*
 * Handles nothing; returning false lets the Handler fall through to its own handleMessage.
 */
package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

class NoOpMessageHandler implements Handler.Callback {
	final UBActivity activity;

	NoOpMessageHandler(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
