/*
 * Drives the progress wheel and link routing for a MedlinePage's WebView. Page start shows the
 * wheel. Page finish hides it, reveals the WebView, and records the page title with the navigation
 * view. Clicked links go to LinkHandler first for mail and phone handling. When a Handler was
 * given, links are then passed to it as messages instead of being loaded by the WebView.
 */
package com.quanetix.android.ubapl.medline;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.record.LinkHandler;
import com.quanetix.android.ubapl.view.ContactLinkType;

class MedlineWebViewClient extends WebViewClient {
	final MedlinePage page;
	final RelativeLayout progressLayout;
	final MedlineNavigationView medlineNavigationView;
	final UBActivity a;
	final Handler h;
	final MedlineCategory cat;

	MedlineWebViewClient(MedlinePage medlinePage, RelativeLayout progressLayout, MedlineNavigationView medlineNavigationView, UBActivity a, Handler h, MedlineCategory cat) {
		this.page = medlinePage;
		this.progressLayout = progressLayout;
		this.medlineNavigationView = medlineNavigationView;
		this.a = a;
		this.h = h;
		this.cat = cat;
	}

	public void onPageFinished(WebView view, String url) {
		// Graph toolbar pages record the GRAPH_TITLE sentinel so the header shows the graph image
		// instead of the document title.
		String title = this.page instanceof MedlineToolbarView ? MedlineNavigationView.GRAPH_TITLE:view.getTitle();
		this.progressLayout.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);

		if(this.medlineNavigationView != null) {
			this.medlineNavigationView.recordTitle(title);
		}
	};

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.progressLayout.setVisibility(View.VISIBLE);
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean retVal = true;
		Bundle b = new Bundle();
		int startType = LinkHandler.handleUrl(this.a, view, url, b, false, false);
		// A result of 1 with a MAILTO or PHONE entry in the bundle is handled here; otherwise
		// routing continues below.
		if(startType == 1) {
			String email = b.getString(ContactLinkType.MAILTO.name());
			if(email != null) {
				UBActivity.sendEmailFromLink(email, a);
				return true;
			}
			else {
				String phone = b.getString(ContactLinkType.PHONE.name());
				if(phone != null) {
					UBActivity.dialPhone(phone, this.a);
					return true;
				}
			}

		}
		if(this.h != null) {
			if(url.matches("searchdb://medline.*")) {
				// A medline search link with an id first fetches its title; TitleAppendCallback
				// then sends the URL, with the title appended, to h.
				String id = MedlinePage.getIdParam(url);
				if(id != null) {
					Handler callbackHandler = new Handler(new TitleAppendCallback(this, url));
					MedlinePage.loadApi(this.a, this.cat, id, callbackHandler);
				}
				else {
					Message msg = new Message();
					msg.obj = url;
					this.h.sendMessage(msg);
				}
			}
			else {
				Message msg = new Message();
				msg.obj = url;
				this.h.sendMessage(msg);
			}
			// Returning true stops the WebView from loading the link itself.
			retVal = true;
		}
		else {
			retVal = super.shouldOverrideUrlLoading(view, url);
		}
		return retVal;
	}
}
