package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.Record;

// a topic was shown: its title, and the menu for it
class RecordMessageCallback implements Handler.Callback {
	final RecordActivity activity;

	RecordMessageCallback(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Record record = (Record) msg.obj;
		activity.getSupportActionBar().setTitle(record.getTitle(activity));
		activity.supportInvalidateOptionsMenu();
		return false;
	}
}
