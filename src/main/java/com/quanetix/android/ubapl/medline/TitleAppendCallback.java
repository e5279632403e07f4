package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

class TitleAppendCallback implements Handler.Callback {
	final MedlineWebViewClient outer;
	final String url;

	TitleAppendCallback(MedlineWebViewClient client, String url) {
		this.outer = client;
		this.url = url;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String title = (String)msg.obj;
		Message msg2 = new Message();
		msg2.obj = new String(url + (title != null && title.length() != 0? "&"
				+ CitationField.TITLE.name() + "=" + msg.obj: ""));
		this.outer.h.sendMessage(msg2);
		return false;
	}
}
