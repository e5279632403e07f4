package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.sync.BundleKey;

class SyncProgressCallback implements Handler.Callback {
	final SyncActivity context;

	SyncProgressCallback(SyncActivity context) {
		this.context = context;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2: // complete, arg1 the error or 0
			this.context.completeSync(msg.arg1);
			break;
		case 3: // text
			this.context.progressDialog.setMessage(msg.getData().getString(BundleKey.SYNC_DISPLAY_TEXT.name()));
			break;
		case 4: // total steps
			this.context.totalSteps = msg.arg1;
			break;
		case 5: // next step
			this.context.currentStep++;
			break;
		case 6: // current step
			this.context.currentStep = msg.arg1;
			break;
		case 7: // progress of the step, arg1 of arg2
			this.context.progressDialog.setProgress((this.context.currentStep * 100 + msg.arg1 * 100 / msg.arg2)
					/ this.context.totalSteps);
			break;
		}
		return false;
	}
}
