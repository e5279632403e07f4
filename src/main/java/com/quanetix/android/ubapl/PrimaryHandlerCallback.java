package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.record.Record;

// the url of a topic picked in the index: show the topic in the record screen
// (an empty message only tells that a folder was opened)
class PrimaryHandlerCallback implements Handler.Callback {
	final IndexActivity activity;

	PrimaryHandlerCallback(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String url = (String) msg.obj;
		if (url != null) {
			Record record = Record.createRecord(activity, url, (ContentCategory) activity.category, null);
			Intent intent = new Intent();
			intent.setClass(activity, RecordActivity.class);
			intent.putExtra(ExtraKey.record.name(), record);
			activity.startActivityForResult(intent, 0);
		}
		return false;
	}
}
