/*
 * On cancel, sends message 0 to the optional handler and then, if finishOnCancel is set, finishes
 * the activity; the handler is notified before finish, and a null handler is skipped.
 */
package com.quanetix.android.ubapl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	final Handler handler;
	final boolean finishOnCancel;
	final Activity activity;

	FinishOnCancelListener(Handler handler, boolean finishOnCancel,
			Activity activity) {
		this.handler = handler;
		this.finishOnCancel = finishOnCancel;
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.handler != null)
			this.handler.sendEmptyMessage(0);
		if (this.finishOnCancel)
			this.activity.finish();
	}
}
