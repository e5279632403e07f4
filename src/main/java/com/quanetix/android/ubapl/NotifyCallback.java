package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

// shows a notice (message obj: its text)
class NotifyCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	NotifyCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		UBActivity.showNoticeDialog(activity, (String) msg.obj, null);
		return false;
	}
}
