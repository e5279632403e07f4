/*
 * WebViewClient for WebPageView that shows a progress layout while a page loads and sends some
 * links to mail or phone actions. LinkHandler fills a Bundle keyed by ContactLinkType names. When
 * it returns 1, a mailto address opens email, or else a phone number is dialled. Every other link
 * falls back to default WebView handling.
 */
package com.quanetix.android.ubapl.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.record.LinkHandler;

class WebPageClient extends WebViewClient {

  final WebPageView parent;
  final RelativeLayout progressLayout;
  final UBActivity activity;

  WebPageClient(WebPageView parent, RelativeLayout progressLayout, UBActivity activity) {
    this.parent = parent;
    this.progressLayout = progressLayout;
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // The WebView starts out GONE in WebPageView, so it appears only once a page has finished
    // loading.
    progressLayout.setVisibility(RelativeLayout.GONE);
    view.setVisibility(WebView.VISIBLE);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    progressLayout.setVisibility(RelativeLayout.VISIBLE);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView wv, String url) {
    Bundle b = new Bundle();
    if (LinkHandler.handleUrl(activity, wv, url, b, false, false) == 1) {
      String emailAddress = b.getString(ContactLinkType.MAILTO.name());
      // Mail is checked before phone, so a Bundle holding both only sends email.
      if (emailAddress != null) {
        UBActivity.sendEmailFromLink(emailAddress, activity);
        return true;
      }

      String num = b.getString(ContactLinkType.PHONE.name());
      if (num != null) {
        UBActivity.dialPhone(num, activity);
        return true;
      }
    }

    // Reached when LinkHandler does not return 1 or supplies neither key; the default returns
    // false, so the WebView loads the URL itself.
    return super.shouldOverrideUrlLoading(wv, url);
  }

}
