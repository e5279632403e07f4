/*
 * Handles taps on the sign-in view's back button: steps the page back, then refreshes the button
 * state and title.
 */
package com.quanetix.android.ubapl.utility;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    
	final SignInWebView swv;
	
	BackClickListener(SignInWebView swv) {
	    this.swv = swv;
	}
	
	@Override
	public void onClick(View v) {
		// Go back in the web-view.
		swv.webView.goBack();
		swv.refreshNavState();
	}

}
