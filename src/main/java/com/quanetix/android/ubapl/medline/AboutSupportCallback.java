/*
 * Handler callback created for each support click in AboutSupportClickListener. It holds a
 * reference to that listener and returns false for every message without acting on it.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

class AboutSupportCallback implements Handler.Callback {

	final AboutSupportClickListener parentListener;
	
	AboutSupportCallback(AboutSupportClickListener parentListener) {
		this.parentListener = parentListener;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
