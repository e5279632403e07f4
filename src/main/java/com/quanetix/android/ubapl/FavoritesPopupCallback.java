package com.quanetix.android.ubapl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.record.FavoritesStore;
import com.quanetix.android.ubapl.record.ListEntry;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.view.OverlayHost;

class FavoritesPopupCallback implements Handler.Callback, DialogInterface.OnClickListener {
	final UBActivity activity;
	final OverlayHost overlay;
	final Handler favoritesHandler;
	private Record record;

	FavoritesPopupCallback(UBActivity activity, OverlayHost overlay, Handler favoritesHandler) {
		this.activity = activity;
		this.overlay = overlay;
		this.favoritesHandler = favoritesHandler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		record = ((ListEntry) msg.obj).getRecord();
		if (record != null) {
			new AlertDialog.Builder(activity)
					.setTitle(record.getTitle(activity))
					.setMessage(R.string.remove_favorite)
					.setPositiveButton(android.R.string.ok, this)
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
		return false;
	}

	// removal confirmed
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new FavoritesStore(activity).remove(record);
		if (overlay != null) overlay.showList(activity, null, true);
		if (favoritesHandler != null) favoritesHandler.sendEmptyMessage(0);
	}
}
