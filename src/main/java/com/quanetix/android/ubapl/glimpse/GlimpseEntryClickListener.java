package com.quanetix.android.ubapl.glimpse;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quanetix.android.ubapl.record.Record;

/**
 * A tapped entry of a glimpse: its record goes to the handler.
 */
class GlimpseEntryClickListener implements View.OnClickListener {

	final Handler handler;
	final Record record;

	GlimpseEntryClickListener(Handler handler, Record record) {
		this.handler = handler;
		this.record = record;
	}

	@Override
	public void onClick(View v) {
		Message msg = new Message();
		msg.obj = record;
		handler.sendMessage(msg);
	}
}
