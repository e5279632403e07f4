package com.quanetix.android.ubapl.view;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cardbox.Deck;

// a tap on the deck header of the study screen shows the deck's info, where its progress can be reset
class DeckInfoClickListener implements View.OnClickListener
{
	final FlashcardStudyView host;
	final UBActivity activity;
	final Handler handler;
	
	DeckInfoClickListener(final FlashcardStudyView host,final UBActivity activity,final Handler handler)
	{
		this.host=host;
		this.activity=activity;
		this.handler=handler;
	}
	
	@Override
	public void onClick(View v)
	{
		// reload the deck for its current score
		Deck deck=Deck.loadDeck(activity,host.getCategory(),host.getDeckId());
		Dialog dialog=new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new DeckInfoView(activity,host.getCategory(),deck,handler));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
