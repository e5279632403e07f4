/*
 * Click handler on the favorites tab button. It scrolls the favorites panel back to its top on
 * every click, including clicks on an already checked tab.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

class FavoritesClickListener implements View.OnClickListener {
 
	final MedlineSearchView medlView;
	FavoritesClickListener(MedlineSearchView medlView) {
		this.medlView = medlView;
	}
	
	@Override
	public void onClick(View v) {
		medlView.banner.scrollToTop();
	}
}
