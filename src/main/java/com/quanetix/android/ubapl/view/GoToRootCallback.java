package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;

/**
 * Handler callback to go back to root of stack.  Used by History and Favorites Popups.
 *
 */
class GoToRootCallback implements Handler.Callback
{
  final IndexItemClickListener listener;

  GoToRootCallback(IndexItemClickListener listenerX)
  {
    listener = listenerX;
  }

  public boolean handleMessage(Message msg)
  {
    // Returning false lets the Handler's own handleMessage run after the flipper is back at the
    // root.
    listener.flipper.goToRoot();
    return false;
  }
}
