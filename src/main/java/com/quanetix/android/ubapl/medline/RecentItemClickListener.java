/*
 * Item click handler for the recently viewed dialog. It wraps the chosen item in a Message, posts
 * it to the result handler and then dismisses the dialog.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.adapters.LayoutInflatingAdapter;

class RecentItemClickListener implements AdapterView.OnItemClickListener {
	
	final LayoutInflatingAdapter adapter;
	final Dialog dialog;
	final Handler resultHandler;
	final MedlineSearchView medlView;
	
	RecentItemClickListener(MedlineSearchView medlView, LayoutInflatingAdapter adapter, Handler resultHandler, Dialog dialog) {
		this.medlView = medlView;
		this.adapter = adapter;
		this.resultHandler = resultHandler;
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Message msg = new Message();						
		
		// The cast assumes that every adapter item is a MedlineDBSavable.
		MedlineDBSavable item = (MedlineDBSavable)adapter.getItem(position);
		
		// tag searches so the handler can tell them apart
		if (item.getType() == FavoriteAction.search)
			msg.arg1 = 2;
			
		msg.obj = item;
		
		// The message is handled later on the handler's thread, after the dialog has been
		// dismissed.
		resultHandler.sendMessage(msg);
		dialog.dismiss();
	}
}
