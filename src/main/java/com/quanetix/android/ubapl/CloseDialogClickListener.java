/*
 * Dismisses the dialog for any button, holding no state of its own.
 */
package com.quanetix.android.ubapl;

import android.content.DialogInterface;

final class CloseDialogClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
