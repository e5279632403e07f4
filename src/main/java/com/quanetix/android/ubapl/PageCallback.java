package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.record.Record;

// the url of a topic picked in the index: show it, closing the index in portrait
// (an empty message only tells that a folder was opened)
class PageCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	PageCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String url = (String) msg.obj;
		if (url != null) {
			activity.recordView.setRecord(Record.createRecord(activity, url,
					(ContentCategory) activity.currentCategory, null));
			if (!UBActivity.isLandscape(activity))
				activity.indexView.setOpen(false, false);
		}
		return false;
	}
}
