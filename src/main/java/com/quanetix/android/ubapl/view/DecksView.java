/*
 * Deck list screen for one category. The constructor inflates the layout and reconciles the card
 * box. If the settings mark an update in progress it shows a progress wheel and starts
 * DecksUpdatePoller; otherwise it shows the list or a no-decks message directly. The adapter, the
 * updating flag and the sync connection are shared with the listener and callback classes in this
 * package. loadDecks starts the chain SyncLoader, SyncResultCallback, SyncService,
 * SyncMessageHandler and UpdateDoneCallback.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.CardSortOrder;
import com.quanetix.android.ubapl.adapters.DeckAdapter;
import com.quanetix.android.ubapl.cardbox.CardBox;
import com.quanetix.android.ubapl.category.GraspCategory;
import com.quanetix.android.ubapl.sync.SyncServiceConnection2;
import com.quanetix.android.ubapl.utility.AppSettings;

public class DecksView extends RelativeLayout {

	/**
	 * Set by SyncResultCallback when it binds the sync service and unbound by SyncMessageHandler.
	 */
	SyncServiceConnection2 syncConnection = null;
	/**
	 * True while DecksUpdatePoller is waiting; UpdateDoneCallback skips its refresh when this is
	 * set.
	 */
	boolean updating = false;
	DeckAdapter adapter;

	public DecksView(final UBActivity activity, final GraspCategory category,
			final Handler handler, final View.OnClickListener decksNewTabClickListener) {
		super(activity);
		
        // initialize screen
        final RelativeLayout rl = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.grasp_decks_layout_rl, null);
        this.addView(rl);
        
        // Runs before the adapter below is built so it sees reconciled deck data.
        CardBox.reconcileWithDeck(activity, category);
        final String partnerId =  category.getPartnerId();
        
		final RelativeLayout rl2 = (RelativeLayout) this.findViewById(R.id.progress_wheel_rl);
		final ListView lv = (ListView) this.findViewById(R.id.decks_lv);
		final TextView tv = (TextView) this.findViewById(R.id.no_decks_tv);
		final Button b = (Button) this.findViewById(R.id.add_remove_b);
		final AppSettings appSettings = AppSettings.getInstance(activity);
		// A missing property counts as "false".
		final boolean updateDecks = appSettings.getProperty("decksupdating", "false").equals("true");
		if (updateDecks) {
			rl2.setVisibility(RelativeLayout.VISIBLE);
			lv.setVisibility(ListView.GONE);
			tv.setVisibility(TextView.GONE);
			b.setVisibility(Button.GONE);
			// A Handler built here uses the constructing thread's looper, so the callback runs
			// there while the poller sleeps on its own thread.
			final Handler uiHandler = new Handler(new DecksUpdateCallback(this, activity, category));
			new Thread(new DecksUpdatePoller(this, activity, uiHandler)).start();
		} else {
			rl2.setVisibility(RelativeLayout.GONE);

			// set visibility of add remove button based on partner id
			b.setVisibility(partnerId != null && partnerId.length() > 0 ? Button.VISIBLE : Button.GONE);
		}
		
		b.setOnClickListener(new AddRemoveClickListener(this, activity, category));

		// The initial sort order comes from the stored CardBox setting.
		this.adapter = new DeckAdapter(activity, category, CardBox.getSortOrder(activity));
		// While updating, the list and the empty-state text stay hidden until DecksUpdateCallback
		// decides.
		if (updateDecks) {
			// the list shows when the update is done
		} else if (this.adapter.getDeckCount() > 0) {
			lv.setVisibility(ListView.VISIBLE);
			tv.setVisibility(TextView.GONE);
		} else {
			lv.setVisibility(ListView.GONE);
			tv.setVisibility(TextView.VISIBLE);
		}
		lv.setAdapter(this.adapter);
		lv.setOnItemClickListener(new DeckItemClickListener(this, handler, activity));

		// set selected sort button
		final RadioGroup rg = (RadioGroup) this.findViewById(R.id.sort_buttons_rg);
		// Any sort order other than creator or progress selects the title button.
		rg.check(this.getSortButtonId(this.adapter.getSortOrder()));
		// The listener is attached after check so the initial selection does not trigger a reload.
		rg.setOnCheckedChangeListener(new SortCheckedListener(this));
		return;
	}
	
	private int getSortButtonId(CardSortOrder cardSortOrder) {
		int id;

		switch(cardSortOrder) {
		case creator:
			id = R.id.sort_by_creator_b;
			break;
		case progress:
			id = R.id.sort_by_percent_complete_b;
			break;
		default:
			id = R.id.sort_by_title_b;
		}
		return id;
	}
	
	/**
	 * The StringBuilder is written by SyncLoader on a worker thread and read by SyncResultCallback
	 * after its message arrives. Both handlers use the calling thread's looper. With no network,
	 * nothing starts.
	 */
	public void loadDecks(final UBActivity activity, final GraspCategory category) {
		final StringBuilder builder = new StringBuilder();
		
		// create ui handler
		final Handler uiHandler = new Handler(new UpdateDoneCallback(this, activity, category));
		final Handler handler = new Handler(new SyncResultCallback(this, builder, activity, uiHandler));
		if (UBActivity.getNetworkType(activity) != -1) // network present
			new Thread(new SyncLoader(this, activity, builder, handler)).start();
	}
	
	public void refresh() {
		this.adapter.reload();
		// Uses notifyDataSetChanged, while the update callbacks use notifyDataSetInvalidated.
		this.adapter.notifyDataSetChanged();
	}
	
	public void removeDeck(final int deckId) {
		this.adapter.removeDeck(deckId);
	}
}
