/*
 * Dismisses the dialog and nothing more, for any button; onClick does not touch the stored
 * activity.
 */
package com.quanetix.android.ubapl;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final UBActivity activity;

	DismissDialogListener(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
