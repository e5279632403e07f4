/*
 * Handler callback created for each learn-more click in LearnMoreClickListener. It keeps that
 * listener and returns false for every message.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

class LearnMoreCallback implements Handler.Callback {

	final LearnMoreClickListener parentListener;
	
	LearnMoreCallback(LearnMoreClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
