package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

// the title of the index page shown (none for the book's root index)
class LinkHandlerCallback implements Handler.Callback {
	final IndexActivity activity;

	LinkHandlerCallback(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String title = (String) msg.obj;
		activity.getAppActionBar().setTitle(title != null ? title : activity.category.getName());
		return false;
	}
}
