/*
 * Handles the registration outcome on the thread that created its Handler. A positive arg1 carries
 * an error string in obj, so the progress overlay is hidden, the form is re-enabled and the
 * message is shown through refreshState. Otherwise obj is forwarded to the form's outer handler
 * when there is one.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.quanetix.android.ubapl.UBActivity;

class RegisterResultCallback implements Handler.Callback
{
    final RegisterClickListener clickListener;

    RegisterResultCallback(RegisterClickListener rf)
    {
        clickListener = rf;
    }

    public boolean handleMessage(Message msg)
    {
        if(msg.arg1 > 0)
        {
            String errMessage = (String)msg.obj;
            clickListener.form.progressBar.setVisibility(View.GONE);
            UBActivity.setViewGroupEnabled((ViewGroup)clickListener.form.
                    scrollView.getChildAt(0), true);
            clickListener.form.refreshState(errMessage);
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

        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }
}
