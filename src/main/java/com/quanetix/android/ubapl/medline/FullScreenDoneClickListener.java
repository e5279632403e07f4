package com.quanetix.android.ubapl.medline;

import android.view.View;

/**
 * Done on the full screen account page (phones): back to the sign-in buttons.
 */
class FullScreenDoneClickListener implements View.OnClickListener {
	
	final CreateAccountClickListener parent;
	
	FullScreenDoneClickListener(CreateAccountClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		MedlineSignInView signInView = parent.parent;
		signInView.removeView(signInView.webView.getRootLayout());
		signInView.createAccountButton.setEnabled(true);
		signInView.signInButton.setEnabled(true);
		signInView.webView = null;
		parent.activity.getAppActionBar().show();
	}
}
