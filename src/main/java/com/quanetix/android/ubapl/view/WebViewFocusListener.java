/*
 * Requests focus for the touched view on touch down or up when it lacks focus. It returns false so
 * the view still handles the touch normally.
 */
package com.quanetix.android.ubapl.view;

import android.view.MotionEvent;
import android.view.View;

public class WebViewFocusListener implements View.OnTouchListener {

  final Object parent;

  public WebViewFocusListener(Object parent) {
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
