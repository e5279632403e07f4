package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.Record;

// a link to another part of the topic on show
class RecordCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	RecordCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.recordView.setRecord((Record) msg.obj);
		return false;
	}
}
