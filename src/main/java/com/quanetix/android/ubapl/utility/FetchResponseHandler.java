package com.quanetix.android.ubapl.utility;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;

//--------------------------------------------------------------
// Answer of an account api fetched by GET: a json answer goes to the handler
// with arg1 = type, anything else is shown as a page.
//--------------------------------------------------------------
class FetchResponseHandler implements Handler.Callback {

    FetchResponseHandler(final SignInWebView signInWebView, final int type, final Handler handler, final UBActivity activity, final String url) {
        this.signInWebView = signInWebView;
        this.type = type;
        this.handler = handler;
        this.activity = activity;
        this.url = url;
    }

    final SignInWebView signInWebView;
    final int type;
    final Handler handler;
    final UBActivity activity;
    final String url;

    public boolean handleMessage(Message msg) {
        String response = ((String) msg.obj).trim();
        if (response.startsWith("{")) {
            Message msg2 = new Message();
            msg2.obj = response;
            msg2.arg1 = type;
            handler.sendMessage(msg2);
        } else {
            signInWebView.loadPage(activity, url);
        }
        return false;
    }

}
