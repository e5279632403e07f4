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
		// while studying flashcards there is no record view: the topic opens in the record screen
		if (activity.recordView == null)
			return new FavoriteOpenHandler(activity).handleMessage(msg);
		activity.recordView.setRecord((Record) msg.obj);
		return false;
	}
}
