/*
 * Positive button of the reset confirmation. It resets the deck in the shared CardBox and then
 * reloads the deck from storage so the redraw shows post-reset counts.
 */
package com.quanetix.android.ubapl.view;

import android.content.DialogInterface;

class ResetConfirmListener implements DialogInterface.OnClickListener {
	final ResetClickListener listener;
	
	ResetConfirmListener(ResetClickListener listener) {
		this.listener = listener;
	}
	
    /**
     * The order matters: the reset must run before Deck.loadDeck so populate sees the cleared
     * progress. The handler is messaged only when one was supplied.
     */
    public void onClick(DialogInterface dialog, int which) {
    	// reset deck
        listener.deckManager.resetDeck(listener.deckId);

        // update progress display
        listener.deckInfoView.populate(listener.activity,
        		listener.deckManager,
        		com.quanetix.android.ubapl.cardbox.Deck.loadDeck(listener.activity, listener.category, listener.deckId));

        // notify the handler
        if (listener.handler != null)
        	listener.handler.sendEmptyMessage(0);
        // Dismissal comes last, after the redraw and notification.
        dialog.dismiss();
    }
}
