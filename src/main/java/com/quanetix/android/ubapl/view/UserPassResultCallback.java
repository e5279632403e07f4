/*
 * Handles the username and password request outcome on the thread that created its Handler. A
 * positive arg1 carries an error string in obj, so the overlay is hidden, the inputs are
 * re-enabled and the message is shown. Otherwise obj is forwarded to the dialog's outer handler.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quanetix.android.ubapl.UBActivity;

class UserPassResultCallback implements Handler.Callback
{
    final UserPassClickListener clickListener;
    
    UserPassResultCallback(UserPassClickListener c)
    {
        clickListener = c;
    }
    
    public boolean handleMessage(Message msg)
    {
        if(msg.arg1 > 0)
        {
            String errMessage = (String)msg.obj;
            clickListener.form.progressBar.setVisibility(View.GONE);
            UBActivity.setViewGroupEnabled(clickListener.form.root, true);
            clickListener.form.refreshState(errMessage);            
        }
        else
        {
            Message m = new Message();
            m.obj = msg.obj;
            clickListener.handler.sendMessage(m);
        }
        
        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }
}
