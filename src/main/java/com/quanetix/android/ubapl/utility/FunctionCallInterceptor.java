package com.quanetix.android.ubapl.utility;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

//--------------------------------------------------------------
// JavaScript interface DATAOUT of the account pages (SignInWebViewClient calls it
// when an account page has finished): a page without a form carries the account
// answer (json), which goes to the handler with arg1 = type; a page with a form
// is for the user and is loaded again to be shown.
//--------------------------------------------------------------
class FunctionCallInterceptor {

    FunctionCallInterceptor(Handler handler, int type, Handler pageLoader) {
        this.handler = handler;
        this.type = type;
        this.pageLoader = pageLoader;
    }

    final Handler handler;
    final int type;
    final Handler pageLoader;
    private String url = null;
    private String formData = "";

    public void setUrl(String url) {
        this.url = url;
    }

    @JavascriptInterface
    public void processFormData(String formData) {
        this.formData = formData;
    }

    @JavascriptInterface
    public void processHTML(String html) {
        int start = html.indexOf('{');
        int end = html.lastIndexOf('}');
        Message msg = new Message();
        if (formData.length() == 0 && start != -1 && end > start) {
            msg.obj = html.substring(start, end + 1);
            msg.arg1 = type;
            handler.sendMessage(msg);
        } else {
            msg.obj = url;
            pageLoader.sendMessage(msg);
        }
        formData = "";
    }

}
