package com.quanetix.android.ubapl.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A glimpse that only shows a piece of text, scrolling when it is long.
 */
public class TextGlimpseView {

	// longer texts get the full square the dialog offers
	private static final int LONG_TEXT = 300;

	private ScrollView layout;
	private String text;

	public TextGlimpseView(Activity activity, String text) {
		this.text = text;
		layout = new ScrollView(activity);
		layout.setBackgroundColor(Color.WHITE);
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(20, 20, 20, 20);
		layout.addView(tv);
	}

	public int getGlimpseHeight() {
		return text.length() > LONG_TEXT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public ScrollView getLayout() {
		return layout;
	}
}
