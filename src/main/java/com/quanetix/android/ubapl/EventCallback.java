package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.Record;

// a topic to show, from a link or a glimpse
class EventCallback implements Handler.Callback {
	final RecordActivity activity;

	EventCallback(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (activity.dialog != null && activity.dialog.isShowing())
			activity.dialog.dismiss();
		activity.recordView.setRecord((Record) msg.obj);
		return false;
	}
}
