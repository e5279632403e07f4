package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.utility.AppSettings;

/**
 * Graph of a citation (viewdb://grapherence?id=<pmid>&t=<type>): loads it into the web view;
 * its toolbar leads to the citation.
 */
public class MedlineResultsView {

	WebView webView;
	Handler handler;
	private LinearLayout view;

	public MedlineResultsView(UBActivity activity, WebView webView, MedlineCategory category, String id, String type, Handler parentHandler) {
		this.webView = webView;
		this.handler = parentHandler;

		String ck = AppSettings.getInstance(activity).getCustomerKey(activity);
		webView.loadUrl(category.getBaseUrl() + "pmidgv/" + id + "?t=" + type + "&ck=" + ck);

		view = new LinearLayout(activity);
		Button citationButton = new Button(activity);
		citationButton.setText(R.string.medl_type_citation_string);
		citationButton.setOnClickListener(new ViewCitationClickListener(new MedlineWebHost(this), id, ""));
		view.addView(citationButton);
	}

	public View getView() {
		return view;
	}
}
