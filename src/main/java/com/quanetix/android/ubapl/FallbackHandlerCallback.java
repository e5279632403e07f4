package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

// the book cannot be shown: go back to the main screen
class FallbackHandlerCallback implements Handler.Callback {
	final IndexActivity activity;

	FallbackHandlerCallback(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
		activity.setResult(1, resultIntent);
		activity.finish();
		return false;
	}
}
