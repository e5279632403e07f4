/*
 * Reads the url with NetHelper and posts the response string to the handler as msg.obj. Any
 * exception is printed and the message still goes out, carrying the initial empty value.
 */
package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.utility.NetHelper;

class UrlFetchTask implements Runnable {
	final UBActivity activity;
	final String url;
	final Handler handler;

	UrlFetchTask(UBActivity activity, String url, Handler handler) {
		this.activity = activity;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		String sumResponse = "";
		try {
			sumResponse = NetHelper.readUrl(null, this.url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.obj = sumResponse;
		this.handler.sendMessage(msg);
	}
}
