package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Sends the tapped heading of a heading list to the handler.
 */
class HeadingItemClickListener implements AdapterView.OnItemClickListener {

	final ArrayList headings;
	final Handler handler;

	HeadingItemClickListener(ArrayList headings, Handler handler) {
		this.headings = headings;
		this.handler = handler;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message msg = new Message();
		msg.obj = headings.get(position);
		handler.sendMessage(msg);
	}
}
