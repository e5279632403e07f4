/*
 * Receives the outcome of the customer-key request: a positive arg1 marks an error whose text is
 * in obj, which re-enables the dialog and shows the message; any other arg1 forwards obj to the
 * dialog's outer handler.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;

class CustomerKeyResultCallback implements Handler.Callback
{
    final CustomerKeyClickListener clickListener;
    
    CustomerKeyResultCallback(CustomerKeyClickListener c)
    {
        clickListener = c;
    }
    
    public boolean handleMessage(Message msg)
    {
        if(msg.arg1 > 0)
        {
            String errMessage = (String)msg.obj;
            UBActivity.setViewGroupEnabled(clickListener.keyDialog.root, true);
            clickListener.keyDialog.refreshState(errMessage);
        }
        else
        {
            if(clickListener.handler != null)
            {
                Message m = new Message();
                m.obj = msg.obj;
                clickListener.handler.sendMessage(m);
            }
        }
        
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
