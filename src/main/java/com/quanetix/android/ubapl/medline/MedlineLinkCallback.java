/*
 * Routes a link URL clicked in a page's web client to the right destination.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.ExternalLinkOpener;

class MedlineLinkCallback implements Handler.Callback {
	final MedlineNavigationView navigationView;
	final UBActivity a;

	MedlineLinkCallback(MedlineNavigationView medlineNavigationView, UBActivity a) {
		this.navigationView = medlineNavigationView;
		this.a = a;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String url = (String)msg.obj;
		if(url.matches("searchdb://medline.*") || url.startsWith("viewcit://")) {
			Message msg2 = new Message();
			msg2.obj = url;
			this.navigationView.handler.sendMessage(msg2);
		}
		else if (url.startsWith("http://") && !url.contains("/capi/") && !url.contains("/pmidgv")
				&& !url.contains("/medline/citation/")) {
			ExternalLinkOpener.openUrl(url, this.a);
		}
		else {
			this.navigationView.navigateTo(a, url);
		}
		return false;
	}
}
