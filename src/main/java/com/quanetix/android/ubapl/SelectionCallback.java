package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.medline.MedlineDBSavable;

// a saved Medline search or citation picked in the favorites: show it in the Medline screen
class SelectionCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	SelectionCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.startActivityForResult(
				TertiaryHandlerCallback.buildMedlineIntent(activity, (MedlineDBSavable) msg.obj), 0);
		return false;
	}
}
