package com.quanetix.android.ubapl.record;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.ExternalLinkOpener;
import com.quanetix.android.ubapl.view.ContactLinkType;

import java.util.HashMap;

/**
 * Handles the links tapped in a topic's web view: contact links go to the mail or phone
 * app, web links open outside, and a link to a topic ("ap:", also behind the "batman:"
 * prefix of SQLite topics) is reported as a Record to the handler of its RecordEvent.
 */
public class LinkHandler extends WebViewClient {

	final UBActivity activity;
	final HashMap<RecordEvent, Handler> handlers;

	public LinkHandler(UBActivity activity, HashMap<RecordEvent, Handler> handlers) {
		this.activity = activity;
		this.handlers = handlers;
	}

	/**
	 * Sorts a link by kind. A mailto: or tel: link puts the link under ContactLinkType.MAILTO
	 * or PHONE into the bundle and gives 1; a web link gives 2 and is opened outside when
	 * openExternal, or in the web view when loadInView; any other link gives 0.
	 */
	public static int handleUrl(Activity activity, WebView wv, String url, Bundle b,
			boolean openExternal, boolean loadInView) {
		int type = 0;
		if (url.startsWith("mailto:")) {
			b.putString(ContactLinkType.MAILTO.name(), url);
			type = 1;
		} else if (url.startsWith("tel:")) {
			b.putString(ContactLinkType.PHONE.name(), url);
			type = 1;
		} else if (url.startsWith("http:") || url.startsWith("https:")) {
			if (openExternal)
				ExternalLinkOpener.openUrl(url, activity);
			else if (loadInView)
				wv.loadUrl(url);
			type = 2;
		}
		return type;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Handler handler = handlers.get(RecordEvent.loading_finished);
		if (handler != null) {
			Message msg = new Message();
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("batman:"))
			url = url.substring("batman:".length());
		Bundle b = new Bundle();
		int type = handleUrl(activity, view, url, b, true, false);
		if (type == 1) {
			String email = b.getString(ContactLinkType.MAILTO.name());
			if (email != null)
				UBActivity.sendEmailFromLink(email, activity);
			else
				UBActivity.dialPhone(b.getString(ContactLinkType.PHONE.name()), activity);
		} else if (type == 0 && url.startsWith("ap:")) {
			Record record = Record.createRecord(activity, url, null, null);
			// a link into the record on show only moves within it
			String current = view.getUrl();
			RecordEvent event = (current != null && new PageLocator(current).getCode() == record.id)
					? RecordEvent.navigation : RecordEvent.new_rec;
			Handler handler = handlers.get(event);
			if (handler != null) {
				Message msg = new Message();
				msg.obj = record;
				handler.sendMessage(msg);
			}
		}
		return true;
	}
}
