/*
 * Intercepts each link opened in the about view's web page. Instead of loading it, builds a Record
 * for the URL stamped with the current time and posts it to the given handler.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.record.Record;

class RecordUrlClient extends WebViewClient {

  final AboutView host;
  final UBActivity activity;
  final Handler handler;

  RecordUrlClient(AboutView host, UBActivity activity, Handler handler) {
    this.host = host;
    this.activity = activity;
    this.handler = handler;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Message msg = new Message();
    msg.obj = Record.createRecordAt(activity, url, null, null, System.currentTimeMillis());
    handler.sendMessage(msg);
    // Returning true stops the WebView from navigating to the URL.
    return true;
  }

}
