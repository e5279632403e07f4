package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.view.RecordView;

import java.util.ArrayList;

// a button of the record view: the topic's headings or its related topics
class ActionCallback implements Handler.Callback {
	final RecordActivity activity;

	ActionCallback(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == RecordView.ACTION_HEADINGS)
			activity.showRecordDialog();
		else if (msg.what == RecordView.ACTION_RELATED)
			activity.showCrosslinksDialog((ArrayList) msg.obj);
		return false;
	}
}
