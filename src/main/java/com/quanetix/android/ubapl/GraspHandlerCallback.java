package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quanetix.android.ubapl.cardbox.Deck;

// a deck was picked in the deck list: study it in the index and record screen
class GraspHandlerCallback implements Handler.Callback {
	final IndexActivity activity;

	GraspHandlerCallback(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Deck deck = (Deck) msg.obj;
		Intent intent = new Intent();
		intent.setClass(activity, IndexAndRecActivity.class);
		intent.putExtra(ExtraKey.category.name(), activity.category);
		intent.putExtra(ExtraKey.deck_id.name(), deck.getId());
		activity.startActivityForResult(intent, 0);
		return false;
	}
}
