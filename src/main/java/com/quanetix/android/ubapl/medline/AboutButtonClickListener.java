/*
 * Click handler for the button in the about page's first row. Each click passes the stored
 * activity to UBActivity.openPublisherSearch.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

import com.quanetix.android.ubapl.UBActivity;

public class AboutButtonClickListener implements View.OnClickListener {
	
	final MedlineSearchView medlView;
	final UBActivity activity;
	public AboutButtonClickListener(MedlineSearchView medlView, UBActivity activity) {
		this.medlView = medlView;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {		
		UBActivity.openPublisherSearch(activity);
	}
}
