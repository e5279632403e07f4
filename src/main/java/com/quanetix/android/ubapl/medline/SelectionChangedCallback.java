package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.UBActivity;

class SelectionChangedCallback implements Handler.Callback {
	final FavoritesPanel panel;
	final UBActivity activity;
	
	SelectionChangedCallback(FavoritesPanel panel, UBActivity activity) {
		this.panel = panel;
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// a long press starts the multi-select mode and toggles the item
		panel.showActionBar(activity);
		panel.adapter.setItemChecked(msg.arg1, !panel.adapter.isItemChecked(msg.arg1));
		return false;
	}
}
