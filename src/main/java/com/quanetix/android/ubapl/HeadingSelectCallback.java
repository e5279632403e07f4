package com.quanetix.android.ubapl;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.IndexRecordSection;

// a top heading picked: the list of the headings under it, or a jump to it
class HeadingSelectCallback implements Handler.Callback {
	final IndexAndRecActivity activity;
	final Dialog dialog;

	HeadingSelectCallback(IndexAndRecActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public boolean handleMessage(Message msg) {
		dialog.dismiss();
		IndexRecordSection section = (IndexRecordSection) msg.obj;
		if (section.childCount() > 0)
			activity.showLinkMenu(section.getFlatSections());
		else
			activity.recordView.showSection(section.page);
		return false;
	}
}
