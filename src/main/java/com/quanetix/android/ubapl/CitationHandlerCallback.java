package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.medline.MedlineDBSavable;
import com.quanetix.android.ubapl.medline.SearchData;

/**
 * A search or citation to show (msg.obj; arg1 2: a saved search, which is put in the form too),
 * or saved items were removed (no obj): the results are refreshed.
 */
class CitationHandlerCallback implements Handler.Callback {
	final MedlineActivity activity;

	CitationHandlerCallback(MedlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		MedlineDBSavable savable = (MedlineDBSavable) msg.obj;
		if (savable != null) {
			if (msg.arg1 == 2)
				activity.homeView.applySearchData((SearchData) savable);
			activity.showSavable(savable);
		} else if (activity.searchResultsView != null) {
			activity.searchResultsView.refresh();
		}
		return false;
	}
}
