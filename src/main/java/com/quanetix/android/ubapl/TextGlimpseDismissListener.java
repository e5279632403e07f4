package com.quanetix.android.ubapl;

import android.content.DialogInterface;
import android.view.ViewGroup;

import com.quanetix.android.ubapl.view.TextGlimpseView;

// the text glimpse was closed: its view leaves the dialog
class TextGlimpseDismissListener implements DialogInterface.OnDismissListener {
	final IndexAndRecActivity activity;
	final TextGlimpseView glimpseView;

	TextGlimpseDismissListener(IndexAndRecActivity activity, TextGlimpseView glimpseView) {
		this.activity = activity;
		this.glimpseView = glimpseView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		((ViewGroup) glimpseView.getLayout().getParent()).removeView(glimpseView.getLayout());
	}
}
