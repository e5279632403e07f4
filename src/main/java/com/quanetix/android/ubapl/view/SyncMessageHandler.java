/*
 * Handler behind the Messenger passed to the sync service. A message with what equal to 2 unbinds
 * the DecksView's stored connection and forwards arg1 in a new message to the owner's handler,
 * which wraps UpdateDoneCallback. Any other what goes to the base Handler.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SyncMessageHandler extends Handler {
	final SyncResultCallback owner;
	
	SyncMessageHandler(final SyncResultCallback owner) {
		this.owner = owner;
	}
	
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 2:
			// unbind sync service connection
			if (this.owner.decksView.syncConnection != null) {
				try {
					// Unbinding uses the application context, the same one used for bindService.
					// An IllegalArgumentException from the unbind is logged rather than thrown.
					this.owner.activity.getApplicationContext().unbindService(this.owner.decksView.syncConnection);
				} catch (IllegalArgumentException e) {
					Log.i("ub", "SyncView.bindToSyncService(): " + e);
				}
			}
			
			// pass result to callback
			final Message msg2 = new Message();
			msg2.arg1 = msg.arg1;
			this.owner.handler.sendMessage(msg2);
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
