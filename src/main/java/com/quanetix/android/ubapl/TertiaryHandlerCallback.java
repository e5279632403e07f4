package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.adapters.CategoryAdapter;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.medline.FavoriteAction;
import com.quanetix.android.ubapl.medline.MedlineDBSavable;

import java.util.ArrayList;

// a saved Medline search or citation picked in the favorites overlay: show it in the Medline screen
class TertiaryHandlerCallback implements Handler.Callback {
	final IndexActivity activity;

	TertiaryHandlerCallback(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.startActivityForResult(buildMedlineIntent(activity, (MedlineDBSavable) msg.obj), 0);
		return false;
	}

	// the Medline screen for a saved item, with the Medline category of the synced categories
	static Intent buildMedlineIntent(UBActivity activity, MedlineDBSavable item) {
		Intent intent = new Intent();
		intent.setClass(activity, MedlineActivity.class);
		intent.putExtra(item.getType() == FavoriteAction.search
				? ExtraKey.search_data.name() : ExtraKey.medline_citation.name(), item);
		ArrayList<Category> categories = new ArrayList<Category>();
		CategoryAdapter.loadCategories(categories, activity);
		for (Category category : categories) {
			if (category instanceof MedlineCategory)
				intent.putExtra(ExtraKey.category.name(), category);
		}
		return intent;
	}
}
