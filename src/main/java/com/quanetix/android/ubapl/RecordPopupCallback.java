package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.IndexRecordSection;

// a top heading picked: the list of the headings under it, or a jump to it
class RecordPopupCallback implements Handler.Callback {
	final RecordActivity activity;

	RecordPopupCallback(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.dialog.dismiss();
		IndexRecordSection section = (IndexRecordSection) msg.obj;
		if (section.childCount() > 0)
			activity.showListDialog(section.getFlatSections());
		else
			activity.recordView.showSection(section.page);
		return false;
	}
}
