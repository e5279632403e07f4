/*
 * Finishes the SyncActivity whichever dialog button is pressed; the which argument is ignored.
 */
package com.quanetix.android.ubapl;

import android.content.DialogInterface;

class SyncFinishListener implements DialogInterface.OnClickListener {
	final SyncActivity context;

	SyncFinishListener(SyncActivity context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		context.finish();
	}
}
