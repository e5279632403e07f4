/*
 * Video link handler on the about page. It builds a walkthrough URL from the base URL and the
 * account key and opens it through ExternalLinkOpener.openUrl, not through MedlineView.openLink
 * with a Handler.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.ExternalLinkOpener;

public class VideoLinkClickListener implements View.OnClickListener {
	
	final String subdomain;
	final String acctKey;
	final UBActivity activity;
	final MedlineSearchView medlView;
	
	public VideoLinkClickListener(MedlineSearchView medlView, String subdomain, String acctKey, UBActivity activity) {
		this.medlView = medlView;
		this.subdomain = subdomain;
		this.acctKey = acctKey;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// subdomain is a plain prefix, so it needs its trailing path separator. The account key
		// always ends the query.
		String fullUrl = subdomain + "medline_walkthrough_an?svar=a%7Cub&svar=c%7Cmedl_vid_an&akey="+ acctKey;		
		ExternalLinkOpener.openUrl(fullUrl, activity);
	}	
}
