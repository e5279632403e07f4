/*
 * Receives a fetched title and forwards the original link to the web client's Handler. A non-empty
 * title is added as &TITLE= followed by the title; otherwise the bare URL is sent.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

class TitleAppendCallback implements Handler.Callback {
	final MedlineWebViewClient client;
	final String url;

	TitleAppendCallback(MedlineWebViewClient client, String url) {
		this.client = client;
		this.url = url;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String title = (String)msg.obj;
		Message msg2 = new Message();
		msg2.obj = new String(url + (title != null && title.length() != 0? "&"
				+ CitationField.TITLE.name() + "=" + msg.obj: ""));
		this.client.h.sendMessage(msg2);
		return false;
	}
}
