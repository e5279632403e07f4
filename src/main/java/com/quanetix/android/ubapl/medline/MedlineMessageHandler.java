package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;

/**
 * Sends viewdb://grapherence links to the navigation view and 
 * forwards all other messages to the given handler.
 * 
 *
 */
class MedlineMessageHandler implements Handler.Callback {
	
	final MedlineNavigationView deepLinks;
	final UBActivity activity;
	final Handler forwarder;
	
	MedlineMessageHandler(MedlineNavigationView deepLinks, UBActivity activity, Handler forwarder) {
		this.deepLinks = deepLinks;
		this.activity = activity;
		this.forwarder = forwarder;
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		// Expects obj to be a String; a message carrying any other object type fails at this cast.
		String holdMsg = (String)msg.obj;
		
		if (holdMsg != null) {
			Log.i("ub", "HANDLE THIS::" + holdMsg);
			if (holdMsg.startsWith("viewdb://grapherence")) {
				deepLinks.navigateTo(activity, holdMsg);
				
			} else {
				// Only obj is copied into a new Message, so what and arg fields of the original
				// are not forwarded.
				Message msg2 = new Message();
				msg2.obj = holdMsg;
				forwarder.sendMessage(msg2);
			}
		}
		
		// Returning false lets the owning Handler run its own handleMessage after this callback.
		return false;
	}

}
