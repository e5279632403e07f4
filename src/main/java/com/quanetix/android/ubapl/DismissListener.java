package com.quanetix.android.ubapl;

import android.content.DialogInterface;

import com.quanetix.android.ubapl.view.JournalView;

// the add/remove journals page was closed: show the journals as they are now
class DismissListener implements DialogInterface.OnDismissListener {
	final IndexActivity activity;

	DismissListener(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		((JournalView) activity.contentView).refreshFavorites(activity);
	}
}
