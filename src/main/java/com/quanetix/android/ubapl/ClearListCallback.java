package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.FavoritesStore;
import com.quanetix.android.ubapl.record.HistoryStore;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.view.ListSource;
import com.quanetix.android.ubapl.view.OverlayHost;

import java.util.Vector;

class ClearListCallback implements Handler.Callback {
	final UBActivity activity;
	final OverlayHost overlay;
	final Handler handler;
	final ListSource source;

	ClearListCallback(UBActivity activity, OverlayHost overlay, Handler handler, ListSource source) {
		this.activity = activity;
		this.overlay = overlay;
		this.handler = handler;
		this.source = source;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (source == ListSource.favorites) {
			// one by one, so each removal is synced
			FavoritesStore store = new FavoritesStore(activity);
			Vector all = store.getAll(activity);
			for (int i = 0; i < all.size(); i++) {
				store.remove((Record) all.get(i));
			}
		} else {
			new HistoryStore(activity).removeAll();
		}
		if (overlay != null) overlay.showList(activity, null, true);
		if (handler != null) handler.sendEmptyMessage(0);
		return false;
	}
}
