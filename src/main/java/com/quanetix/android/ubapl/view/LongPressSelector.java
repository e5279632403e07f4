package com.quanetix.android.ubapl.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Long press on the target toggles the selection of its row and tells the handler;
 * the row shows the pressed color while touched and the gradient while selected.
 */
public class LongPressSelector implements View.OnTouchListener, View.OnLongClickListener {

	private View row;
	private Handler handler;
	private int pressedColor;
	private int startColor;
	private int endColor;
	private boolean selected;
	private Drawable background;

	public LongPressSelector(View target, View row, Handler handler, int pressedColor, int startColor, int endColor, boolean selected) {
		this.row = row;
		this.handler = handler;
		this.pressedColor = pressedColor;
		this.startColor = startColor;
		this.endColor = endColor;
		this.selected = selected;
		this.background = row.getBackground();
		target.setOnTouchListener(this);
		target.setOnLongClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			row.setBackgroundColor(pressedColor);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (selected)
				row.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {startColor, endColor}));
			else
				row.setBackgroundDrawable(background);
			break;
		}
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		selected = !selected;
		handler.sendEmptyMessage(0);
		return true;
	}
}
