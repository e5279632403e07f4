package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

class SavedItemCallback implements Handler.Callback {
	final FavoritesPanel panel;
	final Handler applicationHandler;
	
	SavedItemCallback(FavoritesPanel panel, Handler applicationHandler) {
		this.panel = panel;
		this.applicationHandler = applicationHandler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		MedlineDBSavable item = (MedlineDBSavable)panel.adapter.getItem(msg.arg1);
		if (item != null) {
			Message msg2 = new Message();
			// tag searches so the handler can tell them apart
			if (item.getType() == FavoriteAction.search)
				msg2.arg1 = 2;
			msg2.obj = item;
			applicationHandler.sendMessage(msg2);
		}
		return false;
	}
}
