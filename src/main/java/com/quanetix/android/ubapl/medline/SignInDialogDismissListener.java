package com.quanetix.android.ubapl.medline;

import android.content.DialogInterface;

/**
 * The account page dialog (tablets) was closed: back to the sign-in buttons.
 */
class SignInDialogDismissListener implements DialogInterface.OnDismissListener {
	
	final MedlineSignInView parent;
	
	SignInDialogDismissListener(MedlineSignInView parent) {
		this.parent = parent;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		parent.createAccountButton.setEnabled(true);
		parent.signInButton.setEnabled(true);
		parent.webView = null;
	}
}
