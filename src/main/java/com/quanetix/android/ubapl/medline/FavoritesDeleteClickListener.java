/*
 * Delete button handler for the favorites action bar: it removes every checked favorite through
 * the panel's adapter, then fades the bar out.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

import com.quanetix.android.ubapl.UBActivity;

class FavoritesDeleteClickListener implements View.OnClickListener {
	final FavoritesPanel panel;
	final UBActivity activity;
	
	FavoritesDeleteClickListener(FavoritesPanel panel, UBActivity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		panel.adapter.removeCheckedItems(activity, true);
		panel.hideActionBar(activity);
	}
}
