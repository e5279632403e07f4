package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

// the title of the index page shown (none for the book's root index)
class NavCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	NavCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String title = (String) msg.obj;
		activity.getSupportActionBar().setTitle(title != null ? title : activity.currentCategory.getName());
		activity.supportInvalidateOptionsMenu();
		return false;
	}
}
