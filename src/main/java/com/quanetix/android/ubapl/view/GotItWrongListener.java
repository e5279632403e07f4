/*
 * Handles the "got it wrong" button. Without a container or card view, it goes straight to the
 * next card. Otherwise it slides the card off to the left while fading it, and fades the
 * wrong-answer gradient at the same time. WrongAnimationEndListener draws the next card when the
 * slide ends.
 */
package com.quanetix.android.ubapl.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.quanetix.android.ubapl.R;

class GotItWrongListener implements View.OnClickListener
{
	final FlashcardStudyView host;
	
	GotItWrongListener(final FlashcardStudyView host)
	{
		this.host=host;
	}
	
	@Override
	public void onClick(View v) {
        // Falls back to an immediate, unanimated switch, passing correct=false.
        if(host.container==null||host.flashcardView==null)
        	host.showCard(false,false,true);
        else
		{
			AnimationSet animationSet=new AnimationSet(true);
	        AlphaAnimation alphaAnimation=new AlphaAnimation(1.0f, 0.0f);
	        alphaAnimation.setDuration(300);
	        animationSet.addAnimation(alphaAnimation);
	        // Moves from 0 to minus one full card width along x over 300 ms, alongside the fade.
	        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
	        ta.setDuration(300);
	        animationSet.addAnimation(ta);
	        animationSet.setAnimationListener(new WrongAnimationEndListener(this));
	        host.flashcardView.startAnimation(animationSet);
	        View gradient=host.container.findViewById(R.id.grasp_wrong_gradient_v);
	        AlphaAnimation fadeOut=new AlphaAnimation(1.0f,0.0f);
	        fadeOut.setDuration(300);
	        // The gradient listener shows the view as the fade starts and hides it at the end, so
	        // it appears briefly.
	        fadeOut.setAnimationListener(new GradientFadeListener(this,gradient));
	        gradient.startAnimation(fadeOut);
		}
	}
	
}
