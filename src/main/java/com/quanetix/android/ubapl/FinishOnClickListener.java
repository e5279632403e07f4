/*
 * On any button, sends message 0 to the optional handler and then, if finishOnClick is set,
 * finishes the activity; the handler is notified before finish, and a null handler is skipped.
 */
package com.quanetix.android.ubapl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	final Handler handler;
	final boolean finishOnClick;
	final Activity activity;

	FinishOnClickListener(Handler handler, boolean finishOnClick,
			Activity activity) {
		this.handler = handler;
		this.finishOnClick = finishOnClick;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.handler != null)
			this.handler.sendEmptyMessage(0);
		if (this.finishOnClick)
			this.activity.finish();
	}
}
