package com.quanetix.android.ubapl;

import android.content.DialogInterface;

// the journals page was closed: the journals shown may have changed
class WebDialogDismissListener implements DialogInterface.OnDismissListener {
	final IndexAndRecActivity activity;

	WebDialogDismissListener(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.indexView.reload();
	}
}
