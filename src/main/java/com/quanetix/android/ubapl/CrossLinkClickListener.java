package com.quanetix.android.ubapl;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.record.Record;

// a related topic picked: show it
class CrossLinkClickListener implements AdapterView.OnItemClickListener {
	final IndexAndRecActivity activity;
	final Dialog dialog;

	CrossLinkClickListener(IndexAndRecActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		activity.recordView.setRecord((Record) parent.getAdapter().getItem(position));
	}
}
