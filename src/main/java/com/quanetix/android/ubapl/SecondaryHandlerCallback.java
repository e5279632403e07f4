package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.Record;

// a topic picked in the favorites/history overlay: show it in the record screen
class SecondaryHandlerCallback implements Handler.Callback {
	final IndexActivity activity;

	SecondaryHandlerCallback(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Record record = (Record) msg.obj;
		Intent intent = new Intent();
		intent.setClass(activity, RecordActivity.class);
		intent.putExtra(ExtraKey.record.name(), record);
		activity.startActivityForResult(intent, 0);
		return false;
	}
}
