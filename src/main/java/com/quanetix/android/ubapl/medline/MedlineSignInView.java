/*
 * Shows a centred sign-in and create-account layout, which the click listeners extend with a
 * sign-in web page. Its package-visible fields (buttons, dialog, webView, handlers) are shared
 * state that CreateAccountClickListener and the dialog listeners read and replace. showInDialog
 * sizes and shows the tablet dialog. handleBack unwinds the page in a fixed order: web history
 * first, then the dialog, then the full-screen page, and reports false only when there is nothing
 * left to close.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.drawer.NavDrawer;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.SignInWebView;

/**
 * Medline screen with buttons to sign in or create a free account.
 * On tablets the account page is shown in a dialog sized from the 
 * screen dimensions, on phones it is added full screen to this layout.
 * 
 *
 */
public class MedlineSignInView extends RelativeLayout {
	
	UBActivity activity;
	SignInWebView webView = null;
	Dialog dialog = null;
    Button createAccountButton; 
    Button signInButton;
	private NavDrawer navDrawer;
	Handler resultHandler;
	/**
	 * Created with the view so it can be handed to every SignInWebView this screen opens.
	 */
	Handler callbackHandler = new Handler(new SignInHandlerCallback(this));
	
	public MedlineSignInView(UBActivity activity, Handler handler) {
		super(activity);
		
		this.navDrawer = new NavDrawer(activity.getApplicationContext());
		
		setBackgroundResource(R.drawable.bg_medline_search_repeat);
		activity.getAppActionBar().setDisplayHomeAsUpEnabled(false);
		
		this.activity = activity;
		this.resultHandler = handler;
		
		LayoutInflater li = activity.getLayoutInflater();
		LinearLayout mainLL = (LinearLayout)li.inflate(R.layout.medl_sign_in_ll, null);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(mainLL, lp);
		
		String baseURL = AppSettings.getInstance(activity).getBaseUrl(activity);
		
        createAccountButton = (Button)mainLL.findViewById(R.id.create_free_account_b);
		createAccountButton.setOnClickListener(new CreateAccountClickListener(this, activity, baseURL));
		signInButton = (Button)mainLL.findViewById(R.id.sign_in_b);
		// The sign-in button's listener gets the same view, activity and base URL as the
		// create-account listener.
		signInButton.setOnClickListener(new ProgressReporter(this, activity, baseURL));
		
	}
	
	/**
	 * Requires dialog to be set first, as CreateAccountClickListener does on tablets.
	 */
	final void showInDialog(UBActivity activity, View web) {
		
		// The no-title feature is requested before content is set, as Android requires for window
		// features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(web);
		dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = UBActivity.getDisplayMetrics(activity);		

        // Width and height are capped at three times the density DPI and otherwise keep 40 pixels
        // of margin; at 320 DPI on a 1200-pixel-wide screen the width is min(960, 1160) = 960.
        wmlp.width = Math.min(dm.densityDpi*3,
     		   				  (dm.widthPixels - 40));
        wmlp.height = Math.min(dm.densityDpi*3,
     		   				   (dm.heightPixels - 40));
        
        wmlp.gravity = Gravity.CENTER;
        wmlp.dimAmount = 0.5f;
        wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND |
        			 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // This later assignment is the dim level that takes effect.
        wmlp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(wmlp);
        dialog.show();
        dialog.setOnDismissListener(new SignInDialogDismissListener(this));
	}
	
	public boolean handleBack() {
		
		boolean handled = true;
		
		// Steps back through web history first, so Back closes the page only when it has no
		// earlier page to return to.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			
		} else if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			
		} else if (this.getChildCount() > 1) { //slot 0 holds the Sign in/Create account layout
			
			// Removes the full-screen web page added on phones and restores the buttons and
			// webView reference to their state before any page was opened.
			this.removeViewAt(this.getChildCount()-1);
			createAccountButton.setEnabled(true);
			signInButton.setEnabled(true);
			webView = null;
			
		} else {
			handled = false;
		}
	
		return handled;
	}

}
