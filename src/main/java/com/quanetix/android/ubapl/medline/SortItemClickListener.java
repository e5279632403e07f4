package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class SortItemClickListener implements AdapterView.OnItemClickListener {
	final SortDialogClickListener listener;
	final Dialog dialog;
	
	SortItemClickListener(SortDialogClickListener listener, Dialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// 0: date added, 1: title
		if (position == 1)
			listener.panel.adapter.sortByTitle(listener.activity);
		else
			listener.panel.adapter.sortByDate(listener.activity);
		dialog.dismiss();
	}
}
