package com.quanetix.android.ubapl.billing;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.utility.NetHelper;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts the purchase data to the server and hands its answer to the handler.
 */
final class VerifyPurchaseTask implements Runnable {
	final String url;
	final List<NameValuePair> params;
	final Handler handler;

	VerifyPurchaseTask(String url, List<NameValuePair> params, Handler handler) {
		this.url = url;
		this.params = params;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.obj = NetHelper.postForm(url, params);
		handler.sendMessage(msg);
	}
}
