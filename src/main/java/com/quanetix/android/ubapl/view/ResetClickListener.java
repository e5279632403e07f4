/*
 * Asks for confirmation before resetting one deck. Nothing changes until the Reset button is
 * pressed. Pressing it runs ResetConfirmListener, which reads this object's fields to reset the
 * deck, redraw the info view and notify the handler.
 */
package com.quanetix.android.ubapl.view;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cardbox.CardBox;
import com.quanetix.android.ubapl.category.GraspCategory;

/**
 * The fields are package-visible for ResetConfirmListener. The handler may be null, and
 * ResetConfirmListener checks for that.
 */
class ResetClickListener implements View.OnClickListener {
	final DeckInfoView deckInfoView;
	final UBActivity activity;
	final CardBox deckManager;
	final int deckId;
	final GraspCategory category;
	final Handler handler;
	
	ResetClickListener(DeckInfoView deckInfoView, UBActivity activity,
			CardBox deckManager, int deckId, GraspCategory category,
			Handler handler) {
		this.deckInfoView = deckInfoView;
		this.activity = activity;
		this.deckManager = deckManager;
		this.deckId = deckId;
		this.category = category;
		this.handler = handler;
	}
	
	@Override
	public void onClick(View v) {
		// verify the reset operation
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.reset_deck_verfication_message);
		// Each click builds a new dialog with fresh button listeners bound to this object.
		builder.setPositiveButton(R.string.reset, new ResetConfirmListener(this));
		builder.setNegativeButton(R.string.cancel, new ResetCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();	}
}
