/*
 * Closes the given dialog when the view is clicked; MedlineView uses it for the tablet dialog's
 * Done button.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.view.View;

final class DismissListener implements View.OnClickListener
{
    DismissListener(Dialog dialog)
    {
        this.dialog = dialog;
    }

    final Dialog dialog;

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
