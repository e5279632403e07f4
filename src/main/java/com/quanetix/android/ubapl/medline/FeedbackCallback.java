/*
 * Handler callback created for each feedback click in FeedbackClickListener. It keeps that
 * listener and returns false for every message.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

class FeedbackCallback implements Handler.Callback {

	final FeedbackClickListener parentListener;
	
	FeedbackCallback(FeedbackClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
