package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

class SyncAccountCallback implements Handler.Callback {
	final SyncActivity context;

	SyncAccountCallback(SyncActivity context) {
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// signed in: sync with the new key
		this.context.pendingSetup = false;
		this.context.retrySync();
		return false;
	}
}
