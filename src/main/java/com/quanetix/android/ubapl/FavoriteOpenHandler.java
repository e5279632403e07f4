/*
 * Opens a favorite in RecordActivity when a Record arrives as msg.obj, passing it as an extra
 * under the name of ExtraKey.record and starting with request code 0; a null object is ignored.
 */
package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.Record;

class FavoriteOpenHandler implements Handler.Callback {
	final UBActivity activity;

	FavoriteOpenHandler(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Record record = (Record) msg.obj;
		if (record != null) {
			Intent intent = new Intent();
			intent.setClass(this.activity, RecordActivity.class);
			intent.putExtra(ExtraKey.record.name(), record);
			this.activity.startActivityForResult(intent, 0);
		}
		return false;
	}
}
