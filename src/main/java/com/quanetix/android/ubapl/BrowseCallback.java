package com.quanetix.android.ubapl;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.category.Category;

/**
 * A book picked in the browse dialog: close the dialog and hand the book to the main screen.
 */
class BrowseCallback implements Handler.Callback {
	final UBActivity activity;
	final Dialog dialog;

	BrowseCallback(UBActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Category category = (Category) msg.obj;
		this.dialog.dismiss();
		Intent returnIntent = new Intent();
		returnIntent.putExtra(ExtraKey.category.name(), category);
		this.activity.setResult(1, returnIntent);
		this.activity.finish();
		return false;
	}
}
