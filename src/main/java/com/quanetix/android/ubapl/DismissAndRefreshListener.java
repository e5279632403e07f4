/*
 * Dismisses the dialog first and then calls UBActivity.finishWithSync on the stored activity,
 * whichever button was pressed.
 */
package com.quanetix.android.ubapl;

import android.content.DialogInterface;

class DismissAndRefreshListener implements DialogInterface.OnClickListener {
	final UBActivity activity;

	DismissAndRefreshListener(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		UBActivity.finishWithSync(this.activity);
	}
}
