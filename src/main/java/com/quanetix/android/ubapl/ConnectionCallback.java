package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

// text was copied: a glimpse of the book entries named by it, else of the text itself
class ConnectionCallback implements Handler.Callback {
	final RecordActivity activity;

	ConnectionCallback(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = (String) msg.obj;
		if (msg.arg1 > 0)
			activity.showGlimpseDialog(text);
		else
			activity.showTextDialog(text);
		return false;
	}
}
