/*
 * Negative button of the reset confirmation; it only dismisses the dialog and leaves the deck as
 * it was.
 */
package com.quanetix.android.ubapl.view;

import android.content.DialogInterface;

class ResetCancelListener implements DialogInterface.OnClickListener {
	final ResetClickListener listener;
	
	ResetCancelListener(ResetClickListener listener) {
		this.listener = listener;
	}
	
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
