package com.quanetix.android.ubapl;

import android.content.DialogInterface;

import com.quanetix.android.ubapl.view.JournalView;

// the journals page was closed: the journals shown may have changed
class WebDialogDismissListener implements DialogInterface.OnDismissListener {
	final IndexAndRecActivity activity;

	WebDialogDismissListener(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// the index panel shows the journal category's JournalView
		((JournalView) activity.indexView.getChildAt(0)).refreshFavorites(activity);
	}
}
