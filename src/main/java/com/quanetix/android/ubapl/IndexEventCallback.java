package com.quanetix.android.ubapl;

import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.cardbox.Deck;

// a deck was picked in the index pane: study it
class IndexEventCallback implements Handler.Callback {
	final IndexAndRecActivity activity;

	IndexEventCallback(IndexAndRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		activity.graspStudyView.setDeck((Deck) msg.obj);
		return false;
	}
}
