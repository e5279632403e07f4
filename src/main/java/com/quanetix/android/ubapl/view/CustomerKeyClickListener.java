/*
 * Sends the typed customer key to the server on a worker thread when the dialog's button is
 * pressed, then disables the dialog until CustomerKeyResultCallback reports back.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.view.View;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.sync.ServerRequestTask;

class CustomerKeyClickListener implements View.OnClickListener
{
    final CustomerKeyDialogView keyDialog;
    final Handler handler;
    final UBActivity activity;
    final String keyValue;
        
    CustomerKeyClickListener(CustomerKeyDialogView cdv, Handler h, 
            UBActivity a, String k)
    {
        keyDialog = cdv;
        handler = h;
        activity = a;
        keyValue = k;
    }
    
    public void onClick(View view)
    {
        // With no outer handler there is nowhere to deliver a result, so the click does nothing.
        if(handler != null)
        {
            // The result Handler is built here on the click's thread, so the callback runs on that
            // thread's looper rather than on the worker thread.
            ServerRequestTask syncTask = new ServerRequestTask(activity, 
                    keyValue, keyDialog.keyField.getText().toString(),
                    new Handler(new CustomerKeyResultCallback(this)));
            Thread t = new Thread(syncTask);
            t.start();
            // Disabling the dialog blocks repeat submissions while the request runs; the callback
            // re-enables it on error.
            UBActivity.setViewGroupEnabled(keyDialog.root, false);            
        }
    }        
}
