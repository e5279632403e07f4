package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.Record;

// the "online" link of a journal article (a WebRecord): open its page
class JournalHandlerCallback implements Handler.Callback {
	final IndexActivity activity;

	JournalHandlerCallback(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Record record = (Record) msg.obj;
		activity.openUrl(record.getUrl());
		return false;
	}
}
