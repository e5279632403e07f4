package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.view.animation.Animation;

class ActionBarHideListener implements Animation.AnimationListener {
	final FavoritesPanel panel;
	
	ActionBarHideListener(FavoritesPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		panel.actionBar.setVisibility(View.GONE);
		// the selection is gone with the bar: report the count
		panel.updateSelectionCount();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {		
	}

	@Override
	public void onAnimationStart(Animation animation) {		
	}	
}
