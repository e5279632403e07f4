package com.quanetix.android.ubapl.view;

import android.view.View;

/**
 * A button of the record view's button row.
 */
class RecordActionListener implements View.OnClickListener {

	final RecordView recordView;
	final int action;

	RecordActionListener(RecordView recordView, int action) {
		this.recordView = recordView;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		recordView.sendAction(action);
	}
}
