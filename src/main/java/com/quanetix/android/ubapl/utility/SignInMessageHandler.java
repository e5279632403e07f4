package com.quanetix.android.ubapl.utility;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;

//--------------------------------------------------------------
//--------------------------------------------------------------
class SignInMessageHandler implements Handler.Callback {

    SignInMessageHandler(final SignInWebView signInWebView, final UBActivity activity) {
        this.signInWebView = signInWebView;
        this.activity = activity;
    }

	final SignInWebView signInWebView;
	final UBActivity activity;

    //--------------------------------------------------------------
    //--------------------------------------------------------------
    public boolean handleMessage(Message msg) {
        // msg.obj must be the URL String to load, or the cast throws. Returning false lets the
        // Handler's own handleMessage run as well.
        signInWebView.loadPage(activity, (String)msg.obj);
        return false;
    }

}
