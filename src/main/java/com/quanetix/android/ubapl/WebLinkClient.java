package com.quanetix.android.ubapl;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.ubapl.utility.ExternalLinkOpener;

// the CME questions form: its submit link opens outside with the question set's id, source and template
class WebLinkClient extends WebViewClient {
	final RecordActivity activity;
	final Activity hostActivity;
	final int id;
	final String source;
	final String entry;

	WebLinkClient(RecordActivity activity, Activity hostActivity, int id, String source, String entry) {
		this.activity = activity;
		this.hostActivity = hostActivity;
		this.id = id;
		this.source = source;
		this.entry = entry;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String link = url + (url.contains("?") ? "&" : "?") + "id=" + id + "&source=" + source + "&entry=" + entry;
		ExternalLinkOpener.openUrl(link, hostActivity);
		if (activity.dialog != null && activity.dialog.isShowing())
			activity.dialog.dismiss();
		return true;
	}
}
