package com.quanetix.android.ubapl.utility;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.record.LinkHandler;
import com.quanetix.android.ubapl.view.ContactLinkType;

//--------------------------------------------------------------
//--------------------------------------------------------------
class SignInWebViewClient extends WebViewClient {

    //----------------------------------------------------------
    //----------------------------------------------------------
    SignInWebViewClient(final SignInWebView signInWebView, final UBActivity activity) {
        this.signInWebView = signInWebView;
        this.activity = activity;
    }

    final SignInWebView signInWebView;
    final UBActivity activity;


    //----------------------------------------------------------
    //----------------------------------------------------------
    @Override
    public void onPageFinished(WebView view, String url) {

        Log.i("jjj", "SignInWebView onPageFinished, url: " + url);

        // The spinner is hidden on every finish, including the pages below that stay hidden.
        signInWebView.progressLayout.setVisibility(View.GONE);
        signInWebView.refreshNavState();

        // Pages matching these patterns are read through the JavaScript interface before they are
        // shown.
        if (    url.endsWith("jop") ||
                url.contains("login-api") ||
                url.contains("apis/account-update") ||
                url.contains("apis/account-signin-api") ||
                url.contains("apis/account-create-api") ) {

            // same url finished a second time: just show the page.
            if ( url.equals(signInWebView.lastUrl) ) {
                // Resetting lastUrl means the next finish of this URL counts as a first one again
                // and is processed and hidden.
                signInWebView.lastUrl = null;
                view.setVisibility(View.VISIBLE);
                return;
            }

            // remember the url and hand it to the JavaScript interface.
            signInWebView.lastUrl = url;
            signInWebView.jsInterceptor.setUrl( url );

            // pass the form data and the page html to the JavaScript interface, keep the page hidden.
            view.loadUrl("javascript:window.DATAOUT.processFormData(decodeURIComponent($(\"form\").serialize()));");
            // Both scripts run in the loaded page. The form step uses $(...).serialize(), so it
            // needs jQuery on that page. processHTML gets the inner HTML of the html element,
            // without the html tag itself.
            view.loadUrl("javascript:window.DATAOUT.processHTML(document.getElementsByTagName('html')[0].innerHTML);");
            view.setVisibility(View.GONE);
        }
        else {
            view.setVisibility(View.VISIBLE);
        }

    }

    //----------------------------------------------------------
    //----------------------------------------------------------
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Shown at the start of every load and hidden again in onPageFinished.
        signInWebView.progressLayout.setVisibility(View.VISIBLE);
    }

    //--------------------------------------------------------------
    //----------------------------------------------------------
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        // LinkHandler fills the bundle, and it is read back under the MAILTO and PHONE names.
        Bundle bundle = new Bundle();
        // a page of another site opens in the browser, not in this view with its JavaScript interface
        boolean otherSite = !String.valueOf(Uri.parse(url).getHost()).equals(signInWebView.site);
        // String.valueOf turns a null host, as in a mailto: URL, into the text "null", so such
        // URLs count as another site. Mail and phone links are handled only when the result is 1.
        if (LinkHandler.handleUrl(activity, view, url, bundle, otherSite, false) == 1) {
            String link;
            link = bundle.getString(ContactLinkType.MAILTO.name());
            if (link != null) {
                UBActivity.sendEmailFromLink(link, activity);
                return true;
            }
            link = bundle.getString(ContactLinkType.PHONE.name());
            if (link != null) {
                UBActivity.dialPhone(link, activity);
                return true;
            }
        }
        // True stops this view from loading the URL; otherwise the default decision applies.
        return otherSite || (super.shouldOverrideUrlLoading(view, url));
    }

}
