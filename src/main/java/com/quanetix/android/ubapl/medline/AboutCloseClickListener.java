/*
 * Close-button handler on the about page. It flips from the about view back to the search flipper
 * and clears the showingAbout flag on the search view.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

import com.quanetix.android.ubapl.utility.FlipAnimation;

public class AboutCloseClickListener implements View.OnClickListener {
	
	final MedlineSearchView medlView;
	
	public AboutCloseClickListener(MedlineSearchView medlView) {
		this.medlView = medlView;
	}
	
	@Override
	public void onClick(View v) {
		// will only do something if we're showing
		if (medlView.showingAbout) {
			// The arguments are the same as in AboutToggleClickListener with the two views
			// swapped, so aboutView leaves and the flipper returns.
			FlipAnimation flip = new FlipAnimation(medlView, medlView.aboutView, medlView.flipper, null, null, null, null);
			flip.prepare();
			medlView.startAnimation(flip);
			
			// Clearing the flag lets the next toggle click flip forward again. It also makes
			// layoutViews show the flipper, not the about view.
			medlView.showingAbout = false;
		}
	}
}
