/*
 * On confirmation, deletes the app's data directories, returns a reset result, and restarts the
 * app by finishing the current activity and launching the package's launch intent.
 */
package com.quanetix.android.ubapl.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quanetix.android.ubapl.ExtraKey;
import com.quanetix.android.ubapl.UBActivity;

import java.io.File;

class ResetAppConfirmListener implements DialogInterface.OnClickListener
{
    final ClearDataClickListener panel;
    final Context context;
    
    ResetAppConfirmListener(ClearDataClickListener c, Context ctx)
    {
        panel = c;
        context = ctx;
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
        UBActivity.deleteDir(new File(UBActivity.getDataDirPath(
                context)));
        UBActivity.deleteDir(new File(UBActivity.getBaseDataDir(
                context)));

        Intent result = new Intent();
        // The extra's key and value are both the enum constant's name, so a receiver only needs to
        // check that the key is present.
        result.putExtra(ExtraKey.reset_app.name(), 
                ExtraKey.reset_app.name());
        // Result code 1 travels with the intent so the calling activity can see that a reset
        // happened.
        panel.activity.setResult(1, result);

        // finish runs first, then the package's launch intent starts a fresh instance.
        panel.activity.finish();
        Intent i = panel.activity.getPackageManager().
                getLaunchIntentForPackage(panel.activity.getPackageName());
        panel.activity.startActivity(i);
    }
}
