/*
 * Close button handler for the favorites action bar; it asks the panel to fade the bar out, which
 * does nothing if the bar is not visible.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

import com.quanetix.android.ubapl.UBActivity;

class FavoritesCloseClickListener implements View.OnClickListener {
	final FavoritesPanel panel;
	final UBActivity activity;
	
	FavoritesCloseClickListener(FavoritesPanel panel, UBActivity activity) {
		this.panel = panel;
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		panel.hideActionBar(activity);
	}
}
