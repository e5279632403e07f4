/*
 * Passes a tapped deck to the handler as the message's obj. A tap on the row the adapter already
 * marks as selected sends nothing.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.DeckAdapter;
import com.quanetix.android.ubapl.cardbox.Deck;

class DeckItemClickListener implements AdapterView.OnItemClickListener {
	final DecksView decksView;
	final Handler handler;
	final UBActivity activity;
	
	DeckItemClickListener(final DecksView decksView, final Handler handler,
			final UBActivity activity) {
		this.decksView = decksView;
		this.handler = handler;
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		final DeckAdapter deckAdapter = (DeckAdapter) parent.getAdapter();
		// On non-tablets the selected position is never changed here, so each tap on a row other
		// than the adapter's stored position is sent again.
		if (position != deckAdapter.getSelectedPosition()) { // position is not the currently selected deck
			final Deck deck = (Deck) deckAdapter.getItem(position);
			final Message message = new Message();
			message.obj = deck;
			this.handler.sendMessage(message);
			if (activity.isTablet()) {
				deckAdapter.setSelectedPosition(position);
			}
		}
	}
}
