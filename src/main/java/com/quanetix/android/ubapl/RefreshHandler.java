/*
 * Runs the activity's onPostSetup for any message, on the thread of the Handler this callback is
 * attached to.
 */
package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

class RefreshHandler implements Handler.Callback {
	final UBActivity activity;

	RefreshHandler(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		this.activity.onPostSetup();
		return false;
	}
}
