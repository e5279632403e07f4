package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

// text was copied: a glimpse of the book entries named by it, else of the text itself
class GlimpseCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	GlimpseCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = (String) msg.obj;
		if (msg.arg1 > 0)
			activity.showGlimpse(text);
		else
			activity.showTextGlimpse(text);
		return false;
	}
}
