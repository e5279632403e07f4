/*
 * Calls SyncActivity.retrySync for any dialog button; the button index is not examined.
 */
package com.quanetix.android.ubapl;

import android.content.DialogInterface;

class SyncRetryDialogListener implements DialogInterface.OnClickListener {
	final SyncActivity context;

	SyncRetryDialogListener(SyncActivity context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		context.retrySync();
	}
}
