package com.quanetix.android.ubapl;

import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.record.IndexRecordSection;

import java.util.ArrayList;

// a heading picked in a heading's list: jump to it
class ListSelectCallback implements AdapterView.OnItemClickListener {
	final RecordActivity activity;
	final ArrayList headings;

	ListSelectCallback(RecordActivity activity, ArrayList headings) {
		this.activity = activity;
		this.headings = headings;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.dialog.dismiss();
		activity.recordView.showSection(((IndexRecordSection) headings.get(position)).page);
	}
}
