/*
 * Reloads the decks, using the click listener's view, activity and category, whenever the tablet
 * web popup closes.
 */
package com.quanetix.android.ubapl.view;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final AddRemoveClickListener clickListener;
	
	DialogDismissListener(final AddRemoveClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void onDismiss(final DialogInterface dialog) {
		this.clickListener.decksView.loadDecks(this.clickListener.activity, this.clickListener.category);
	}
}
