package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.record.Record;

// a search result was chosen: show its topic and close the search
class SearchCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	SearchCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		CategoryItem item = (CategoryItem) msg.obj;
		// a folder has no topic to show
		if (item.isOffsetBased()) return false;
		CategoryManager manager = CategoryManager.getInstance(activity);
		Record record = Record.createRecord(activity, item.getUrl(),
				manager.getByName(manager.getCategoryName(item.getGroup())), item.getName());
		activity.recordView.setRecord(record);
		activity.dismissDialog(DialogId.search.ordinal());
		return false;
	}
}
