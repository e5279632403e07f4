/*
 * Builds a web page screen from a layout. It inflates the layout, starts loading the URL with
 * JavaScript enabled, and keeps the WebView hidden behind a visible progress wheel until
 * WebPageClient reports the page finished. Callers take the root from getLayout and the WebView
 * from getWebView.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

public class WebPageView {

  private RelativeLayout layout;

  public WebPageView(UBActivity activity, String url) {
    layout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.web_rl, null);
    RelativeLayout progressLayout = (RelativeLayout) layout.findViewById(R.id.progress_wheel_rl);
    progressLayout.setVisibility(View.VISIBLE);
    WebView wv = (WebView) layout.findViewById(R.id.wv);
    wv.getSettings().setJavaScriptEnabled(true);
    wv.loadUrl(url);
    // Stays GONE until WebPageClient.onPageFinished makes it visible.
    wv.setVisibility(View.GONE);

    wv.setWebViewClient(new WebPageClient(this, progressLayout, activity));

    wv.requestFocus(View.FOCUS_DOWN);
    // Gives the WebView focus on touch if it lacks it, without consuming the touch.
    wv.setOnTouchListener(new WebViewFocusListener(this));
  }

  public RelativeLayout getLayout() {
    return layout;
  }

  public WebView getWebView() {
    return (WebView) layout.findViewById(R.id.wv);
  }

}
