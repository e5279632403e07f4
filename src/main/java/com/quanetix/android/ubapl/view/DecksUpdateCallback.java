/*
 * Runs on the handler that DecksView's constructor creates once DecksUpdatePoller sees the update
 * flag clear. It hides the progress wheel, shows the add/remove button, reconciles the card box,
 * reloads the adapter, and then shows either the list or the no-decks text.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cardbox.CardBox;
import com.quanetix.android.ubapl.category.GraspCategory;

class DecksUpdateCallback implements Handler.Callback {
	final DecksView decksView;
	final UBActivity activity;
	final GraspCategory category;
	
	DecksUpdateCallback(final DecksView decksView, final UBActivity activity, final GraspCategory category) {
		this.decksView = decksView;
		this.activity = activity;
		this.category = category;
	}
	
	public boolean handleMessage(Message msg) {
		final RelativeLayout rl2 = (RelativeLayout) this.decksView.findViewById(R.id.progress_wheel_rl);
		final ListView lv = (ListView) this.decksView.findViewById(R.id.decks_lv);
		final TextView tv = (TextView) this.decksView.findViewById(R.id.no_decks_tv);
		final Button b = (Button) this.decksView.findViewById(R.id.add_remove_b);
		
		// update completed
		rl2.setVisibility(RelativeLayout.GONE);
		// The button is made visible here whatever the partner id, unlike the non-updating path in
		// DecksView's constructor.
		b.setVisibility(Button.VISIBLE);
		
		// reload deck and refresh screen
		CardBox.reconcileWithDeck(this.activity, this.category);
		this.decksView.adapter.reload();
		this.decksView.adapter.notifyDataSetInvalidated();

		// display deck list and 'no decks' TextView appropriately
		if (this.decksView.adapter.getDeckCount() > 0) {
			lv.setVisibility(ListView.VISIBLE);
			tv.setVisibility(TextView.GONE);
		} else {
			lv.setVisibility(ListView.GONE);
			tv.setVisibility(TextView.VISIBLE);
		}
		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a plain Handler.
		return false;
	}
}
