package com.quanetix.android.ubapl.view;

import android.os.Handler;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;

/**
 * Background runnable that waits while the stored "decksupdating" setting reads "true", checking
 * every 500 ms, and then sends an empty message to the UI handler. While it waits,
 * decksView.updating is true, which makes UpdateDoneCallback skip its own screen refresh.
 */
class DecksUpdatePoller implements Runnable {
	final DecksView decksView;
	final UBActivity activity;
	final Handler handler;
	
	DecksUpdatePoller(final DecksView decksView, final UBActivity activity,
			final Handler handler) {
		this.decksView = decksView;
		this.activity = activity;
		this.handler = handler;
	}
	
	public void run() {
		decksView.updating = true;
		// The setting is re-read on every pass, so clearing it elsewhere ends the wait.
		while (AppSettings.getInstance(this.activity).getProperty("decksupdating", "false").equals("true")) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// update UI
		this.handler.sendEmptyMessage(0);
		decksView.updating = false;
	}
}
