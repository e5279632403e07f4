/*
 * Makes the wrong-answer gradient view visible when its fade-out starts and removes it from layout
 * when the fade ends.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;
import android.view.animation.Animation;

class GradientFadeListener implements Animation.AnimationListener
    {
    	final GotItWrongListener gotItWrong;
    	final View gradientView;
    	
    	GradientFadeListener(final GotItWrongListener gotItWrong,final View gradientView)
    	{
    		this.gotItWrong=gotItWrong;
    		this.gradientView=gradientView;
    	}
    	
    	@Override
    	public void onAnimationEnd(Animation animation)
    	{
    		// GONE rather than only transparent, so it takes no space or touches afterwards.
    		gradientView.setVisibility(View.GONE);
    	}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			gradientView.setVisibility(View.VISIBLE);
		}
    	
    }
