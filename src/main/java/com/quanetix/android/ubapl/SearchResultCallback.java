package com.quanetix.android.ubapl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.catalog.CategoryItem;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.record.Record;

/**
 * Opens the topic of a chosen search result; a search started from a topic
 * hands the topic back to it instead.
 */
class SearchResultCallback implements Handler.Callback {
	final SearchActivity activity;

	SearchResultCallback(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		CategoryItem item = (CategoryItem) msg.obj;
		// a folder (auto-opened first result) has no topic to show
		if (item.isOffsetBased()) return false;
		CategoryManager manager = CategoryManager.getInstance(activity);
		Record record = Record.createRecord(activity, item.getUrl(),
				manager.getByName(manager.getCategoryName(item.getGroup())), item.getName());
		Intent intent = new Intent();
		intent.putExtra(ExtraKey.record.name(), record);
		if (activity.fromRecord) {
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
			intent.setClass(activity, RecordActivity.class);
			activity.startActivityForResult(intent, 0);
		}
		return false;
	}
}
