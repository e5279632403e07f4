/*
 * Feedback-button handler on the about page. On click it builds a feedback URL from the base URL
 * and the account key. It opens that URL through MedlineView.openLink, together with the search
 * view's category and a Handler backed by FeedbackCallback.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubapl.UBActivity;

public class FeedbackClickListener implements View.OnClickListener {
	
	final String subdomain;
	final String acctKey;
	final UBActivity activity;
	final MedlineSearchView medlView;
	
	public FeedbackClickListener(MedlineSearchView medlView, String subdomain, String acctKey, UBActivity activity) {
		this.medlView = medlView;
		this.subdomain = subdomain;
		this.acctKey = acctKey;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// subdomain is a plain prefix, so it needs its trailing path separator. The account key
		// always ends the query.
		String uri = subdomain+"feedback_medl?svar=a%7Cub&svar=c%7Cmedl_fb_an&akey="+acctKey;
		Handler h = new Handler(new FeedbackCallback(this));
		MedlineView.openLink(uri, activity, medlView.category, h);
	}		
}
