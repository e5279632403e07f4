package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

// closes the glimpse
class DismissCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	DismissCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (activity.glimpseDialog != null)
			activity.glimpseDialog.dismiss();
		return false;
	}
}
