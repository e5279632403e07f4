package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

// a card of deck msg.arg1 was answered (or the deck reset): the deck list shows the new score
class GraspCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	GraspCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.indexView.reload();
		return false;
	}
}
