package com.quanetix.android.ubapl;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds the sign-in form over the sync screen. The account answer (AccountResponseHandler) removes
 * the waiting form, stores the customer key and sends 0 to the handler to go on with the sync.
 */
public class LoadingOverlay extends RelativeLayout {
	final UBActivity context;
	final Handler handler;
	View progressView = null;	// the form waiting for the account answer

	LoadingOverlay(UBActivity context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
	}

	// the login methods that sign in to an account (user name and password, registration)
	static boolean needsAccount(Context context) {
		return UBActivity.isUpMethod(context) || UBActivity.isRegMethod(context) ||
				UBActivity.isRegoMethod(context);
	}
}
