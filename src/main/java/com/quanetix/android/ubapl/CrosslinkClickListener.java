package com.quanetix.android.ubapl;

import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.record.Record;

// a related topic picked: show it
class CrosslinkClickListener implements AdapterView.OnItemClickListener {
	final RecordActivity activity;

	CrosslinkClickListener(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.dialog.dismiss();
		activity.recordView.setRecord((Record) parent.getAdapter().getItem(position));
	}
}
