package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class FadeInAnimationListener implements Animation.AnimationListener {
	final CitationListAdapter owner;
	final ImageView image;
	
	FadeInAnimationListener(CitationListAdapter owner, ImageView image) {
		this.owner = owner;
		this.image = image;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {		
	}

	@Override
	public void onAnimationStart(Animation animation) {		
		image.setVisibility(View.VISIBLE);
	}	
}
