package com.quanetix.android.ubapl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------
public class ThumbLayout extends RelativeLayout {

	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public ThumbLayout(Context context) {
		// Bottom-aligned panel: a thumb image above one content view. The content is pushed below
		// the edge when closed.
		super(context);
		this.initViews(context);
	}

	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	public ThumbLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews(context);
	}

	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	boolean isOpen = true;
	boolean layoutFrozen = false;

	private LinearLayout contentLayout;
	private LayoutParams thumbParams;
	private ImageView thumbImage;

	private int duration = 300;
	private float contentHeightInches = -1;

	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	private void initViews(Context context) {

		// densityDpi is pixels per inch, so 320 dpi makes the thumb 160 by 80 px.
		final float density = context.getResources().getDisplayMetrics().densityDpi;

		// full-size main layout with its own touch listener.
		RelativeLayout mainRL = new RelativeLayout(context);
		MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
		addView(mainRL, new RelativeLayout.LayoutParams(params));
		// Touches anywhere on the full-size layout go to ThumbLayoutTouchListener.
		mainRL.setOnTouchListener( new ThumbLayoutTouchListener(this) );

		// 1st linear layout with ImageView to hold "thumb" button.
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		thumbImage = new ImageView(context);
		thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);

		// width = .5 inch, height = .25 inch
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int)(density * .5F), (int)(density * .25F));
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(thumbImage, params2);

        // params for contentLayout, aligned to the bottom.
        thumbParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Bottom aligned, so a negative bottom margin moves the content off screen.
        thumbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        addView(contentLayout, thumbParams);

        thumbImage.setOnTouchListener( new ThumbImageTouchListener(this) );

	}

	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	private int getContentLayoutHeight() {

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int density = dm.densityDpi;

		// default: one inch, half an inch in landscape.
    	if ( contentHeightInches == -1 ) {
    		float divisor;
    		boolean isLandScape = dm.widthPixels > dm.heightPixels;
    		if ( isLandScape ) {
    			divisor = 2;
    		}
    		else {
    			divisor = 1;
    		}
    		return (int) (density / divisor);
    	}
    	else {
    		return (int) (contentHeightInches * density);
    	}

	}

	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	final void animateSlide() {

	    // When isOpen is true the content moves down by its height; otherwise it moves up by it.
	    TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
	    		isOpen ? getContentLayoutHeight() : -getContentLayoutHeight() );
	    anim.setDuration(duration);
	    anim.setAnimationListener( new ThumbAnimationListener(this) );

	    contentLayout.startAnimation(anim);

	}

    //---------------------------------------------------------------------
    //---------------------------------------------------------------------
	@Override
	protected void dispatchDraw(Canvas canvas) {

		if ( ! this.layoutFrozen ) {
			// Margin is 0 when open and minus the content height when closed, leaving only the
			// thumb visible. This is skipped while layoutFrozen is set.
			thumbParams.bottomMargin = isOpen ? 0 : -getContentLayoutHeight();
			contentLayout.setLayoutParams(thumbParams);
		}
		super.dispatchDraw(canvas);

	}

	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

    //---------------------------------------------------------------------
    //---------------------------------------------------------------------
	public void setAnimationDuration(int duration) {
		this.duration = duration;
	}

    //---------------------------------------------------------------------
    //---------------------------------------------------------------------
	public void setContentHeightInInches(int inches) {
		// Whole inches only; the height is read again on the next draw and content set.
		contentHeightInches = inches;
	}

    //---------------------------------------------------------------------
    //---------------------------------------------------------------------
	public void setContentView(View v) {

		// Child 0 is the thumb image; all others are removed, so only one content view is kept.
		while (contentLayout.getChildCount() > 1) {
			contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
		}

		v.setOnTouchListener(new ContentTouchListener(this));
		// The content height is fixed when the view is set, while the margin uses the current
		// height on every draw.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContentLayoutHeight());
		contentLayout.addView(v, params);
	}

    //---------------------------------------------------------------------
    //---------------------------------------------------------------------
    public void setThumbImage(int resId) {
		thumbImage.setImageResource(resId);
	}


}
