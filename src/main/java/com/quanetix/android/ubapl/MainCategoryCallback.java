package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.category.Category;

class MainCategoryCallback implements Handler.Callback {
	final MainActivity activity;

	MainCategoryCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		this.activity.openCategory((Category) msg.obj);
		return false;
	}
}
