/*
 * Stops the running sync when the dialog is cancelled, for example with the back key, rather than
 * through a button.
 */
package com.quanetix.android.ubapl;

import android.content.DialogInterface;

class SyncCancelListener implements DialogInterface.OnCancelListener {
	final SyncActivity context;

	SyncCancelListener(SyncActivity context) {
		this.context = context;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.context.stopSync();
	}
}
