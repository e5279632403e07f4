package com.quanetix.android.ubapl;

import android.content.DialogInterface;
import android.view.ViewGroup;

import com.quanetix.android.ubapl.view.TextGlimpseView;

// the text glimpse was closed: its view leaves the dialog
class TextDismissListener implements DialogInterface.OnDismissListener {
	final RecordActivity activity;
	final TextGlimpseView glimpseView;

	TextDismissListener(RecordActivity activity, TextGlimpseView glimpseView) {
		this.activity = activity;
		this.glimpseView = glimpseView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		((ViewGroup) glimpseView.getLayout().getParent()).removeView(glimpseView.getLayout());
	}
}
