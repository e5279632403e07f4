/*
 * Animation listener that hides the given image once its animation ends; start and repeat events
 * are ignored.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class FadeOutAnimationListener implements Animation.AnimationListener {
	final CitationListAdapter owner;
	final ImageView image;
	
	FadeOutAnimationListener(CitationListAdapter owner, ImageView image) {
		this.owner = owner;
		this.image = image;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE, so the faded image no longer takes up layout space.
		image.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {		
	}

	@Override
	public void onAnimationStart(Animation animation) {		
	}	
}
