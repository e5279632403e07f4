package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.view.animation.Animation;

class ActionBarShowListener implements Animation.AnimationListener {
	final FavoritesPanel panel;
	
	ActionBarShowListener(FavoritesPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		panel.actionBar.setVisibility(View.VISIBLE);
	}	
}
