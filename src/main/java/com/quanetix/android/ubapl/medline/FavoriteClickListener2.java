/*
 * Click handler for the favorite button in the full citation view: it flips whether the citation
 * is in the favorites store and shows a matching toast.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.widget.Toast;

import com.quanetix.android.ubapl.UBActivity;

class FavoriteClickListener2 implements View.OnClickListener {
	final FullCitationView parent;
	final Citation citation;
	final UBActivity activity;
	final MedlineView host;

	FavoriteClickListener2(FullCitationView parent, Citation citation, UBActivity activity, MedlineView host) {
		this.parent = parent;
		this.citation = citation;
		this.activity = activity;
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		// The saved state is read again on every click, so two clicks in a row restore the
		// starting state.
		if (citation.isSaved(activity)) {
			parent.favorites.remove(FavoriteAction.citation, citation.getKey(), true);
			Toast.makeText(activity, "Citation removed.", Toast.LENGTH_SHORT).show();
		} else {
			parent.favorites.addCitation(citation, true);
			Toast.makeText(activity, "Citation saved.", Toast.LENGTH_SHORT).show();
		}
		// Both refreshes run after the store has changed, so the list host and this view each
		// re-read the new saved state for their indicators.
		host.refresh();
		parent.refresh();
	}		
};
