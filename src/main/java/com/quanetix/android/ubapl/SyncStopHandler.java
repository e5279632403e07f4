/*
 * Stops the sync for any message it receives, on the thread of the Handler this callback is
 * attached to.
 */
package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

class SyncStopHandler implements Handler.Callback {
	final SyncActivity context;

	SyncStopHandler(SyncActivity context) {
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		context.stopSync();
		return false;
	}
}
