package com.quanetix.android.ubapl.view;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cardbox.Deck;

// a tap on the deck header of the study screen shows the deck's info, where its progress can be reset;
// after a reset the study screen shows the deck again as it now is (and reports its progress)
class DeckInfoClickListener implements View.OnClickListener,Handler.Callback
{
	final FlashcardStudyView host;
	final UBActivity activity;
	
	DeckInfoClickListener(final FlashcardStudyView host,final UBActivity activity)
	{
		this.host=host;
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// reload the deck for its current score
		Deck deck=Deck.loadDeck(activity,host.getCategory(),host.getDeckId());
		Dialog dialog=new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new DeckInfoView(activity,host.getCategory(),deck,new Handler(this)));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		host.reloadCard();
		return true;
	}
}
