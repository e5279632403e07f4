package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.Record;

// a topic picked in the index pane (favorites, history, a journal's web page): show it,
// closing the index in portrait
class LinkCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	LinkCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.recordView.setRecord((Record) msg.obj);
		if (!UBActivity.isLandscape(activity))
			activity.indexView.setOpen(false, false);
		return false;
	}
}
