package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

class PurchaseDoneCallback implements Handler.Callback {
	final MainActivity activity;

	PurchaseDoneCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1)
			// verified: download the purchase with the account's key
			UBActivity.startSyncActivity(this.activity, false, false);
		else if (msg.obj != null)
			UBActivity.showNoticeDialog(this.activity, (String) msg.obj, null);
		return false;
	}
}
