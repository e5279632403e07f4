package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

// a topic was shown or a list changed: back/forward and the menu follow
class IndexCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	IndexCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.refreshContent(null, null);
		return false;
	}
}
