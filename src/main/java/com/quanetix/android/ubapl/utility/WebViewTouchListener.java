package com.quanetix.android.ubapl.utility;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {

  final SignInWebView parent;

  WebViewTouchListener(SignInWebView parent) {
    this.parent = parent;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_UP:
      if (!v.hasFocus()) {
        v.requestFocus();
      }
      break;
    }

    return false;
  }

}
