/*
 * Builds one web page for the navigation stack. It inflates the given layout and enables
 * JavaScript in its WebView. It shows a progress wheel and keeps the WebView hidden until
 * MedlineWebViewClient reports that the page has finished. Static helpers pull the id and t query
 * parameters from link URLs. loadApi requests title JSON in the background and passes its TITLE to
 * a caller's Handler through TitleParseCallback.
 */
package com.quanetix.android.ubapl.medline;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.util.StringTokenizer;

public class MedlinePage {
	protected WebView webView;
	protected RelativeLayout container;

	public MedlinePage(UBActivity a, MedlineCategory cat, String url, Handler h, int layoutId, MedlineNavigationView nav) {
		LayoutInflater inflater = a.getLayoutInflater();
		RelativeLayout rl = (RelativeLayout) inflater.inflate(layoutId, null);
		this.container = rl;
		final RelativeLayout progressLayout = (RelativeLayout)rl.findViewById(R.id.progress_wheel_rl);
		progressLayout.setVisibility(View.VISIBLE);

		WebView wv = (WebView) this.container.findViewById(R.id.wv);			
		this.webView = wv;
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// GINGERBREAD_MR1 is API level 10. The flag is appended with '&', so the URL must already
		// carry a query string.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// ask for a page without svg on older versions
			url += "&" + "nosvg=t";
		}
		Log.i("jjj", "medline wv url: " + url);
		// Graph URLs are not loaded by this constructor.
		if(nav == null || !nav.isGraphUrl(url)) {
			wv.loadUrl(url);
		}
		// Stays hidden behind the progress wheel until onPageFinished makes it visible.
		wv.setVisibility(View.GONE);

		WebViewClient client = new MedlineWebViewClient(this, progressLayout, nav, a, h, cat);
		wv.setWebViewClient(client);
		wv.requestFocus(View.FOCUS_DOWN);
		wv.setOnTouchListener(new FocusOnTouchListener(this));
	}
	
	/**
	 * Returns the first id value, or null. Example: a query of a=1&id=42 gives "42". A parameter
	 * such as id= or id=a=b does not split into exactly two tokens and is skipped.
	 */
	protected static String getIdParam(String url) {
		String id = null;
		Uri parsed = Uri.parse(url);
		String query = parsed.getQuery();
		StringTokenizer st = new StringTokenizer(query == null ? "" : query, "&");
		while(st.hasMoreTokens()) {
			String param = st.nextToken();
			StringTokenizer paramSt = new StringTokenizer(param, "=");
			if(paramSt.countTokens() == 2) {
				String paramName = paramSt.nextToken();
				if(paramName.equals("id")) {
					id =  paramSt.nextToken();
					break;
				}
			}
		}
		return id;
	}

	public static void loadApi(UBActivity a, MedlineCategory c, String type, Handler callbackHandler) {		
		AppSettings settings = AppSettings.getInstance(a);
		String ck = settings.getCustomerKey(a);
		String ln = a.getString(R.string.country_code);
		// The type argument becomes the path segment after tapi/, with the customer key and the
		// country_code string as query values.
		String url = c.getBaseUrl() + "tapi/" + type + "?ck=" + ck + "&ln=" + ln;
		Handler msgHandler = new Handler(new TitleParseCallback(callbackHandler));
		NetHelper.fetchInBackground(a, url, msgHandler);		
	}

	/**
	 * Same scan as getIdParam but for the t parameter; returns an empty string when it is absent.
	 */
	protected static String getType(String url) {
		String type = "";
		Uri parsed = Uri.parse(url);
		String query = parsed.getQuery();
		StringTokenizer st = new StringTokenizer(query, "&");
		while(st.hasMoreTokens()) {
			String param = st.nextToken();
			StringTokenizer paramSt = new StringTokenizer(param, "=");
			if(paramSt.countTokens() == 2) {
				String paramName = paramSt.nextToken();
				if(paramName.equals("t")) {
					type =  paramSt.nextToken();
					break;
				}
			}
		}
		return type;		
	}

	public RelativeLayout getContainer() {
		return this.container;
	}

}
