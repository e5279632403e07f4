package com.quanetix.android.ubapl;

import android.view.View;

/**
 * A tap on the dark overlay over the results closes the form panel.
 */
class RecordBlackClickListener implements View.OnClickListener {
	final MedlineActivity activity;

	RecordBlackClickListener(MedlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchForm.setOpen(false, true);
	}
}
