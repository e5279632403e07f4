/*
 * Turns a button tap into an empty message, with what set to zero, on the handler given at
 * construction.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.view.View;

class ClearHistoryClickListener implements View.OnClickListener {
	final ClearHistoryView owner;
	final Handler handler;
	ClearHistoryClickListener(ClearHistoryView owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.sendEmptyMessage(0);
	}
}
