package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.SignInWebView;

/**
 * Sign in: shows the account sign-in page like the create account page;
 * back (MedlineSignInView.handleBack) or a tap outside the dialog closes it.
 */
class ProgressReporter implements View.OnClickListener {
	
	final MedlineSignInView parent;
	final UBActivity activity;
	final String baseURL;
	
	ProgressReporter(MedlineSignInView parent, UBActivity activity, String baseURL) {
		this.parent = parent;
		this.activity = activity;
		this.baseURL = baseURL;
	}

	@Override
	public void onClick(View v) {
		
		parent.createAccountButton.setEnabled(false);
		parent.signInButton.setEnabled(false);
		
		parent.dialog = null;
		if (activity.isTablet()) {
        	parent.dialog = new Dialog(activity, R.style.no_heading_dialog_style);
		}
		
		parent.webView = new SignInWebView(activity,
						  				   baseURL + "apis/account-signin", 
						  				   parent.callbackHandler,
						  				   0,
						  				   false);
		parent.webView.hideNavButtons();

		if (parent.dialog != null) {
			parent.showInDialog(activity, parent.webView.getRootLayout());
		} else {
	        parent.addView(parent.webView.getRootLayout(), new RelativeLayout.LayoutParams(
	        										RelativeLayout.LayoutParams.MATCH_PARENT,
	        										RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}
}
