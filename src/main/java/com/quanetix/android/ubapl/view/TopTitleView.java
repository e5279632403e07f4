package com.quanetix.android.ubapl.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

//--------------------------------------------------------------
//--------------------------------------------------------------
public class TopTitleView extends TextView {

	public TopTitleView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The text starts fully transparent, so nothing shows before it is sized.
		this.setTextColor(Color.argb(0,0,0,0));
	}

	public TopTitleView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.setTextColor(Color.argb(0,0,0,0));
	}

    private static final int titleColor = Color.argb(255, 86, 86, 86);
    private boolean hasTitle = false;
	private boolean colorApplied = false;

	//--------------------------------------------------------------
	//--------------------------------------------------------------
	public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// Applied once, on the first size change after setTitle. A title that wraps to more than
		// one line shrinks by 2 px, also only once.
		if ( ! colorApplied && hasTitle ) {
			colorApplied = true;
			this.setTextColor(TopTitleView.titleColor);
			if ( this.getLineCount() > 1 ) {
				this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize() - 2);
			}
		}
	}

    //---------------------------------------------------------------------
    //---------------------------------------------------------------------
    public void setTitle(final String text) {
		this.hasTitle = true;
    	this.setText(text);
	}

}
