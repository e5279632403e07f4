package com.quanetix.android.ubapl.view;

import android.app.AlertDialog;
import android.view.View;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

/**
 * "Clear data" in the about box: asks before the app's data is deleted.
 */
class ClearDataClickListener implements View.OnClickListener
{
    final UBActivity activity;

    ClearDataClickListener(AboutView parent, UBActivity a)
    {
        activity = a;
    }

    public void onClick(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.clear_data_confirm);
        builder.setPositiveButton(R.string.reset, new ResetAppConfirmListener(this, activity));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
