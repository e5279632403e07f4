/*
 * Handles the create-account button on the Medline sign-in screen. It disables both buttons and
 * loads the account page in a SignInWebView wired to the view's callbackHandler. On tablets the
 * page opens in a dialog; on phones it is added as a full-screen child of the sign-in view, and
 * the action bar is hidden. The Done button listener is chosen to match whichever of the two hosts
 * is used.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.SignInWebView;

class CreateAccountClickListener implements View.OnClickListener {
	
	final MedlineSignInView parent;
	final UBActivity activity;
	final String baseURL;
	
	CreateAccountClickListener(MedlineSignInView parent, UBActivity activity, String baseURL) {
		this.parent = parent;
		this.activity = activity;
		this.baseURL = baseURL;
	}

	@Override
	public void onClick(View v) {
		
		// The buttons stay disabled until MedlineSignInView.handleBack removes the full-screen
		// page and enables them again.
		parent.createAccountButton.setEnabled(false);
		parent.signInButton.setEnabled(false);
		
		if (!activity.isTablet()) {
			activity.getAppActionBar().hide();
		}
		
		//tablets show the page in a dialog
		parent.dialog = null;
		// Clearing the dialog field first means the check below reflects only this tap, so a phone
		// never reuses an earlier dialog.
		if (activity.isTablet()) {
        	parent.dialog = new Dialog(activity, R.style.no_heading_dialog_style);
		}
		
		parent.webView = new SignInWebView(activity,
						  				   baseURL + "apis/create-account", 
						  				   parent.callbackHandler,
						  				   1,
						  				   false);

		if (parent.dialog != null) {
			parent.showInDialog(activity, parent.webView.getRootLayout());
			parent.webView.setDoneButtonListener(new DialogDismissListener(this));
			
		} else {
			
	        parent.addView(parent.webView.getRootLayout(), new RelativeLayout.LayoutParams(
	        										RelativeLayout.LayoutParams.MATCH_PARENT,
	        										RelativeLayout.LayoutParams.MATCH_PARENT));
	        parent.webView.setDoneButtonListener(new FullScreenDoneClickListener(this));
		}
	}
}
