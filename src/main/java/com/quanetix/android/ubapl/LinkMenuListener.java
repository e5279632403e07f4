package com.quanetix.android.ubapl;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.record.IndexRecordSection;

import java.util.ArrayList;

// a heading picked in a heading's list: jump to it
class LinkMenuListener implements AdapterView.OnItemClickListener {
	final IndexAndRecActivity activity;
	final ArrayList headings;
	final Dialog dialog;

	LinkMenuListener(IndexAndRecActivity activity, ArrayList headings, Dialog dialog) {
		this.activity = activity;
		this.headings = headings;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		activity.recordView.showSection(((IndexRecordSection) headings.get(position)).page);
	}
}
