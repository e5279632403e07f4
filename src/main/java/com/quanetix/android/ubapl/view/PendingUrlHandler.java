/*
 * Handles the loading-finished message for a linked answer. It flips the card from question to
 * answer and loads the pending anchored address into the answer view.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;

class PendingUrlHandler implements Handler.Callback
{
	final FlashcardStudyView host;
	
	PendingUrlHandler(final FlashcardStudyView host)
	{
		this.host=host;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// A null pendingUrl means nothing is waiting, so the message is ignored.
		if(host.pendingUrl!=null)
		{
			RelativeLayout front=(RelativeLayout)host.flashcardView.findViewById(R.id.flash_card_answer_layout);
			RelativeLayout back=(RelativeLayout)host.flashcardView.findViewById(R.id.flash_card_question_layout);
			host.animateFlip(back,front);
			((WebView)host.flashcardView.findViewById(R.id.flash_card_answer_web_view)).loadUrl(host.pendingUrl);
			// Cleared after one use, so a later message does not flip the card or load the address
			// again.
			host.pendingUrl=null;
		}
		return false;
	}
	
}
