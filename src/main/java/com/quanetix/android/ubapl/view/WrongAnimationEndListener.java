/*
 * Shows the next card when the "got it wrong" slide-out animation ends.
 */
package com.quanetix.android.ubapl.view;

import android.view.animation.Animation;

class WrongAnimationEndListener implements Animation.AnimationListener
    {
    	final GotItWrongListener gotItWrong;
    	
    	WrongAnimationEndListener(final GotItWrongListener gotItWrong)
    	{
    		this.gotItWrong=gotItWrong;
    	}
    	
    	@Override
    	public void onAnimationEnd(Animation animation)
    	{
    		// Passes correct=false to the card box, then draws the next card's question.
    		gotItWrong.host.showCard(false,false,true);
    	}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
		}
    	
    }
