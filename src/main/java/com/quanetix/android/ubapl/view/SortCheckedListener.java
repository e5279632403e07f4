/*
 * Turns the checked sort button into a CardSortOrder on the deck adapter and then reloads the
 * list.
 */
package com.quanetix.android.ubapl.view;

import android.widget.RadioGroup;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.adapters.CardSortOrder;

class SortCheckedListener implements RadioGroup.OnCheckedChangeListener {
	final DecksView decksView;
	
	SortCheckedListener(final DecksView decksView) {
		this.decksView = decksView;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.sort_by_title_b)
			this.decksView.adapter.setSortOrder(CardSortOrder.deck_title);
		else if (checkedId == R.id.sort_by_creator_b)
			this.decksView.adapter.setSortOrder(CardSortOrder.creator);
		else if (checkedId == R.id.sort_by_percent_complete_b)
			this.decksView.adapter.setSortOrder(CardSortOrder.progress);
		// Reload runs for every id, so an unmatched id simply re-sorts with the current order.
		this.decksView.adapter.reload();
		this.decksView.adapter.notifyDataSetInvalidated();
	}
}
