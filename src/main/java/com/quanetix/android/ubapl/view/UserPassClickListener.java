/*
 * Submits the username, password and option flag from the dialog as a server request on a worker
 * thread. It then shows the progress overlay and disables the dialog's inputs until
 * UserPassResultCallback answers. Without an outer handler a click does nothing.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.sync.ServerRequestTask;

class UserPassClickListener implements View.OnClickListener
{
    final UserPassDialogView form;
    final Handler handler;
    final UBActivity activity;
    final String serverKey;
    final boolean optionFlag;
        
    UserPassClickListener(UserPassDialogView upv, Handler h, 
            UBActivity a, String k, boolean o)
    {
        form = upv;
        handler = h;
        activity = a;
        serverKey = k;
        optionFlag = o;
    }
    
    public void onClick(View view)
    {
        if(handler != null)
        {
            // The callback Handler is built on the click's thread, so results are handled there
            // rather than on the worker.
            ServerRequestTask syncTask = new ServerRequestTask(activity, 
                    serverKey, form.usernameField.getText().toString(), 
                    form.passwordField.getText().toString(), optionFlag, 
                    new Handler(new UserPassResultCallback(this)));
            Thread t = new Thread(syncTask);
            t.start();
            form.progressBar.setVisibility(View.VISIBLE);
            UBActivity.setViewGroupEnabled(form.root, false);            
        }
    }        
}
