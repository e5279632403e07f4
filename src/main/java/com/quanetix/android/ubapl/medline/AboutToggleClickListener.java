/*
 * About-button handler that flips the search view from its form flipper to the about page, records
 * that in showingAbout and hides the soft keyboard. A click while the about page is already
 * showing does nothing. AboutCloseClickListener performs the reverse flip.
 */
package com.quanetix.android.ubapl.medline;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.FlipAnimation;

class AboutToggleClickListener implements View.OnClickListener {
	
	final MedlineSearchView medlView;
	final UBActivity activity;
	AboutToggleClickListener(MedlineSearchView medlView, UBActivity activity) {
		this.medlView = medlView;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (!medlView.showingAbout) {
			FlipAnimation flip = new FlipAnimation(medlView, medlView.flipper, medlView.aboutView, null, null, null, null);
			flip.prepare();
			medlView.startAnimation(flip);
			
			medlView.showingAbout = true;
			
			// The keyboard may still be open from a search form's text field. Hiding it against
			// this view's window token clears it before the about page takes over.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(medlView.getWindowToken(), 0);
			}
		}
	}
}
