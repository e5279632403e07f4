/*
 * Runs when the tablet link dialog posts a link. A non-null link string is forwarded in a new
 * Message to the caller's handler. The dialog is dismissed whether or not a link came.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class GrapherenceCallback implements Handler.Callback
{
    GrapherenceCallback(Handler caller, Dialog dialog)
    {
        this.caller = caller;
        this.dialog = dialog;
    }

    final Handler caller;
    final Dialog dialog;

    @Override
    public boolean handleMessage(Message msg)
    {
        String grLink = (String) msg.obj;
        Log.i("ub", "gr link " + grLink);
        if (grLink != null)
        {
            // A new Message is built because msg is still in use while it is being dispatched.
            Message link = new Message();
            link.obj = grLink;
            caller.sendMessage(link);
        }
        dialog.dismiss();
        return false;
    }
}
