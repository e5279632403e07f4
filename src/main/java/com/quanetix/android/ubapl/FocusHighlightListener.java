/*
 * Colors a TextView red while it holds focus and black otherwise; the view passed in must be a
 * TextView or the cast throws.
 */
package com.quanetix.android.ubapl;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class FocusHighlightListener implements View.OnFocusChangeListener {
	final UBActivity activity;

	FocusHighlightListener(UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		((TextView) v).setTextColor(hasFocus ? Color.RED : Color.BLACK);
	}
}
