/*
 * Sends message 0 to the handler whenever the dialog is dismissed, by any means; the handler must
 * not be null.
 */
package com.quanetix.android.ubapl;

import android.content.DialogInterface;
import android.os.Handler;

final class HandlerDismissListener implements DialogInterface.OnDismissListener {
	final Handler handler;

	HandlerDismissListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.handler.sendEmptyMessage(0);
	}
}
