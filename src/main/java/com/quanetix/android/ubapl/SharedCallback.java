package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.Record;

// a topic to show, from a link, a glimpse or a flashcard
class SharedCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	SharedCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (activity.glimpseDialog != null && activity.glimpseDialog.isShowing())
			activity.glimpseDialog.dismiss();
		activity.recordView.setRecord((Record) msg.obj);
		return false;
	}
}
