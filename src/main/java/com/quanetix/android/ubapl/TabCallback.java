package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.view.RecordView;

import java.util.ArrayList;

// a button of the record pane: the topic's headings or its related topics
class TabCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	TabCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == RecordView.ACTION_HEADINGS)
			activity.showHeadingDialog();
		else if (msg.what == RecordView.ACTION_RELATED)
			activity.showCrossLinks((ArrayList) msg.obj);
		return false;
	}
}
