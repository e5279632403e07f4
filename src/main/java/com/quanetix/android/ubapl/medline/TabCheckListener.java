/*
 * Reacts to tab radio checks. For a form tab it activates the matching form, flips to its panel
 * and sends a refresh message; for the favorites tab it only flips.
 */
package com.quanetix.android.ubapl.medline;

import android.widget.RadioGroup;

import com.quanetix.android.ubapl.UBActivity;

class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
 
	final UBActivity activity;
	final MedlineSearchView medlView;
	
	TabCheckListener(MedlineSearchView medlView, UBActivity activity) {
		this.medlView = medlView;
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// don't do anything unless we've done initialization
		// which is based on this value having been set
		if (medlView.classicTabId == -1)
			return;
		
		// These ids are compared with the fields that layoutViews sets, because tablet and phone
		// groups use different button ids.
		if (checkedId == medlView.classicTabId) {
			medlView.basicForm.activate();
			medlView.selectTab(0, activity);
			// The refresh message is sent only for the two form tabs, after the flip.
			medlView.refreshHandler.sendEmptyMessage(0);
		} else if (checkedId == medlView.clinicalTabId) {
			medlView.clinicalForm.activate();
			medlView.selectTab(1, activity);
			medlView.refreshHandler.sendEmptyMessage(0);
		} else if (checkedId == medlView.favoritesTabId) {
			medlView.selectTab(2, activity);
		}
	}
}
