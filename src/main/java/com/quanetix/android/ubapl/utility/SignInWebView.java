/*
 * Builds the account sign-in screen around a WebView inflated from a layout that also holds back,
 * forward and done buttons, a title and a progress wheel. The web view starts hidden behind the
 * wheel and exposes a FunctionCallInterceptor to page scripts as DATAOUT, which reports to the
 * caller's handler. Account API URLs are first fetched on a background thread and handed to
 * FetchResponseHandler, while any other URL is loaded directly by loadPage. refreshNavState, which
 * runs after back navigation, keeps the back button and title in step with the page.
 */
package com.quanetix.android.ubapl.utility;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.view.WebViewFocusListener;

public class SignInWebView {
	String lastUrl = null;
	final String site;	// the host of the account pages
	WebView webView;
	FunctionCallInterceptor jsInterceptor;
	private TextView titleView;
	private RelativeLayout rootLayout;
	RelativeLayout progressLayout;
	private Handler handler;
	private Button doneButton;
	private Button backButton;
	
	public SignInWebView(final UBActivity ctx, String url, Handler h, int type, boolean isPDF) {
		rootLayout = (RelativeLayout) ctx.getLayoutInflater().inflate(R.layout.web_with_nav_rl, null);
		
		progressLayout = (RelativeLayout) rootLayout.findViewById(R.id.progress_wheel_rl);
		progressLayout.setVisibility(View.VISIBLE);
		
		webView = (WebView) rootLayout.findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.setVisibility(View.GONE);
		
		Button forwardButton = (Button) rootLayout.findViewById(R.id.forward_b);
		forwardButton.setVisibility(View.GONE);
		backButton = (Button) rootLayout.findViewById(R.id.back_b);
		titleView = (TextView) rootLayout.findViewById(R.id.web_title_tv);
		
		doneButton = (Button) rootLayout.findViewById(R.id.done_b);
		
		backButton = (Button) rootLayout.findViewById(R.id.back_b);
		backButton.setEnabled(false); // by default, we have nowhere to go back to.
		backButton.setOnClickListener(new BackClickListener(this));

		// Back stays visible only for PDFs, and forward is hidden in every case.
		if (!isPDF) {
			backButton.setVisibility(View.GONE);
			forwardButton.setVisibility(View.GONE);
		}
		
		handler = h;
		site = Uri.parse(url).getHost();
		jsInterceptor = new FunctionCallInterceptor(h, type,
				new Handler(new SignInMessageHandler(this, ctx)));
		webView.addJavascriptInterface(jsInterceptor, "DATAOUT");
				
		// These three API paths aren't loaded into the view here; their response goes to
		// FetchResponseHandler together with the original URL.
		if (url.contains("apis/activate-account") || url.contains("apis/account-signin-api") ||
				url.contains("apis/account-create-api")) {
			Log.i("jjj", "SignInWebView gettingWebData, url: " + url);
			NetHelper.fetchInBackground(ctx, url, new Handler(new FetchResponseHandler(this, type, h, ctx, url)));
		} else {
			Log.i("jjj", "SignInWebView calling init, url: " + url);
			loadPage(ctx, url);
		}
	}

	/**
	 * Besides loading the URL, each call installs a new SignInWebViewClient and touch listener.
	 */
	final void loadPage(final UBActivity ctx, String url) {
		// load the page
		webView.loadUrl(url);
		webView.setWebViewClient(new SignInWebViewClient(this, ctx));
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new WebViewFocusListener(this));
	}

	final void refreshNavState() {
		backButton.setEnabled(webView.canGoBack());
		
		String title = webView.getTitle();
		String url = webView.getUrl();
		// A page with no title whose URL contains ".svg" gets a fixed title string instead of a
		// blank one.
		if ((url != null) && ((title == null) || (title.length() == 0)) && (url.contains(".svg"))) {
			titleView.setText(webView.getContext().getString(R.string.grapherence));
		} else {
			titleView.setText(title);
		}
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}
	
	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	public void goBack() {
		webView.goBack();
	}

	public void hideNavButtons() {
		if (backButton != null)
			backButton.setVisibility(View.GONE);
		if (doneButton != null)
			doneButton.setVisibility(View.GONE);
	}
	
	public void setDoneButtonListener(View.OnClickListener l) {
		doneButton.setOnClickListener(l);
	}

}
