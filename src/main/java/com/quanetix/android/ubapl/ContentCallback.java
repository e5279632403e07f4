package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.view.ListSource;

// "view all" of a list (message obj: its ListSource): the main screen opens the list
class ContentCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	ContentCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Intent data = new Intent();
		data.putExtra(ExtraKey.goto_favs_history.name(), ExtraKey.goto_favs_history.name());
		data.putExtra(ExtraKey.favorites_or_history_or_notes.name(), ((ListSource) msg.obj).ordinal());
		activity.setResult(1, data);
		activity.finish();
		return false;
	}
}
