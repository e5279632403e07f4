package com.quanetix.android.ubapl;

import android.view.View;

import com.quanetix.android.ubapl.view.DrugInteractionsView;

// a click a content view hands to the activity: step back in the view, else leave the book
class ViewListener implements View.OnClickListener {
	final IndexActivity activity;

	ViewListener(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.contentView instanceof DrugInteractionsView
				&& ((DrugInteractionsView) activity.contentView).canGoBack()) {
			((DrugInteractionsView) activity.contentView).goBack();
		} else {
			activity.finish();
		}
	}
}
