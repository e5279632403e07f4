package com.quanetix.android.ubapl.view;

import android.view.MotionEvent;
import android.view.View;

class WebViewFocusListener implements View.OnTouchListener {

  final WebPageView parent;

  WebViewFocusListener(WebPageView parent) {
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
