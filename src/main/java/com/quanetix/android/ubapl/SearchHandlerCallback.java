package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.medline.FavoriteAction;
import com.quanetix.android.ubapl.medline.SearchData;

/**
 * The search forms are loaded: show the saved item the activity was started with.
 */
class SearchHandlerCallback implements Handler.Callback {
	final MedlineActivity activity;

	SearchHandlerCallback(MedlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (activity.savedItem != null) {
			if (activity.savedItem.getType() == FavoriteAction.search)
				activity.homeView.applySearchData((SearchData) activity.savedItem);
			activity.showSavable(activity.savedItem);
			activity.savedItem = null;
		}
		return false;
	}
}
