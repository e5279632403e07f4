/*
 * Builds the detail screen for one deck and draws its study progress. The constructor fills in the
 * text fields, attaches the reset button to a ResetClickListener, and then calls populate.
 * ResetConfirmListener calls populate again after a reset, so populate rebuilds the card-box row
 * from scratch on every call. Progress images come from mapping a percentage onto five drawables
 * whose variety depends on the deck or compartment size.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cardbox.CardBox;
import com.quanetix.android.ubapl.cardbox.Deck;
import com.quanetix.android.ubapl.category.GraspCategory;

public class DeckInfoView extends RelativeLayout {

	public DeckInfoView(final UBActivity activity, final GraspCategory category,
			final Deck deck, final Handler handler) {
		super(activity);
		
		// This one CardBox instance is shared with the reset listeners, so the reset and the
		// redraw that follows work on the same object.
		final CardBox deckManager = new CardBox(activity, category);
		final int deckId = deck.getId();
		this.setBackgroundColor(0xFF000000);
		
        // initialize screen
		RelativeLayout rl = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.grasp_deck_info_rl, null);
        this.addView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        
        // title
        TextView tv = (TextView) this.findViewById(R.id.deck_title_tv);
        tv.setText(deck.getName());
        
        // creator
        tv = (TextView) this.findViewById(R.id.deck_creator_tv);
        tv.setText(deck.getCreator());
        
        // card count
        tv = (TextView) this.findViewById(R.id.deck_cards_tv);
        tv.setText(deck.getFlashcardCount() + " " + activity.getString(R.string.cards));
        
        // description
        tv = (TextView) this.findViewById(R.id.deck_description_tv);
        tv.setText(deck.getDescription());
        
        // reset button
        Button b = (Button) this.findViewById(R.id.reset_b);
        // The handler is passed through to ResetConfirmListener, which sends it an empty message
        // after a reset if it is not null.
        b.setOnClickListener(new ResetClickListener(this, activity, deckManager, deckId, category, handler));
		
        // First draw of the progress section; a confirmed reset repeats this call.
        populate(activity, deckManager, deck);
	}
	
	/**
	 * Maps a percentage onto five images: 0 or less gives res_0, 1 to 25 gives res_25, 26 to 50
	 * gives res_50, 51 to 75 gives res_75, and anything above 75, even above 100, gives res_100.
	 * For example, 40 selects res_50.
	 */
	private void setProgressImage(final int progress, final ImageView iv,
			final int res_0, final int res_25, final int res_50, final int res_75, final int res_100) {
		if ((progress > 0) && (progress <= 25))
			iv.setImageDrawable(this.getResources().getDrawable(res_25));
		else if ((progress > 25) && (progress <= 50))
			iv.setImageDrawable(this.getResources().getDrawable(res_50));
		else if ((progress > 50) && (progress <= 75))
			iv.setImageDrawable(this.getResources().getDrawable(res_75));
		else if (progress > 75)
			iv.setImageDrawable(this.getResources().getDrawable(res_100));
		else
			iv.setImageDrawable(this.getResources().getDrawable(res_0));
	}
	
	/**
	 * Whole-deck progress is the share of cards not sitting in any compartment. For example, a
	 * deck of 20 with compartment counts summing to 5 gives (15*100)/20 = 75, and because the deck
	 * has more than 15 cards that selects deck_075.
	 */
	final void populate(final UBActivity activity,
			final CardBox deckManager, final Deck deck) {
		// set percent complete
		float score = deck.getScore();
        TextView tv = (TextView) this.findViewById(R.id.deck_progress_tv);
        // The float score is concatenated directly, so it shows with its decimal part, such as
        // 75.0.
        tv.setText(score + activity.getString(R.string.percent_complete));
        
        final int deckId =  deck.getId();
        // Only the first element of the deck info is read here, as the number of compartments.
        final int[] deckInfo = deckManager.getDeckInfo(deckId);
        final int boxCount = deckInfo[0];
        final int[] boxCounts = deckManager.getCompartmentCounts(activity, deckId, boxCount);
        final int deckSize = deck.getFlashcardCount();
        // Both count arrays are indexed up to boxCount-1, so each must hold at least boxCount
        // entries.
        final int[] compSizes = deckManager.computeCompartmentSizes(deckSize, boxCount);
        
        // inflate a new instance of card box layout
    	int cardCountTotal = 0;
    	for (int i = 0; i < boxCount; i++)
    		cardCountTotal += boxCounts[i];
    	final LayoutInflater inflater = activity.getLayoutInflater();
    	final LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.grasp_cardbox_ll, null);
    	final ImageView iv = (ImageView) ll.findViewById(R.id.iv);
    	// A deck with no cards shows 0 instead of dividing by zero, and integer division truncates
    	// the result.
    	final int progress = deckSize == 0 ? 0 : ((deckSize - cardCountTotal) * 100) / deckSize;
    	final int[] ids = this.getBoxDrawables(deckSize);
    	this.setProgressImage(progress, iv, ids[0], ids[1], ids[2], ids[3], ids[4]);
    	
    	// add card box to screen
    	final LinearLayout ll2 = (LinearLayout) this.findViewById(R.id.card_box_comp_ll);
    	// Clearing the row first keeps repeated populate calls from stacking duplicate boxes.
    	ll2.removeAllViews();
    	ll2.addView(ll);
    	
		// add compartments
		for (int i = 0; i < boxCount; i++) {
	    	final LinearLayout ll3 = (LinearLayout) inflater.inflate(R.layout.grasp_cardbox_ll, null);
			final int count = boxCounts[i];
			// Capacity is the larger of the actual count and the computed size, so the label never
			// shows more cards than capacity and progress tops out at 100. For example, 7 cards in
			// a compartment sized 5 shows 7/7.
			final int compSize = boxCounts[i] > compSizes[i] ? boxCounts[i] : compSizes[i];
	    	final ImageView iv2 = (ImageView) ll3.findViewById(R.id.iv);
	    	// For example, 3 cards out of 8 gives 37, which falls in the 26-50 bucket. With a size
	    	// of 8 that bucket is deck_comp_025.
	    	final int progress2 = (count * 100) / compSize;
	    	final int[] ids2 = this.getCompBoxDrawables(compSize);
	    	this.setProgressImage(progress2, iv2, ids2[0], ids2[1], ids2[2], ids2[3], ids2[4]);
	    	final TextView tv2 = (TextView) ll3.findViewById(R.id.tv);
	    	tv2.setText(count + "/" + compSize);
	    	ll2.addView(ll3);
		}
		
        // enable or disable reset button
        int percentComplete = (int) Double.parseDouble(score + "");
        final Button b = (Button) this.findViewById(R.id.reset_b);
        // Reset is possible only when some score is recorded or some card sits in a compartment.
        b.setEnabled(percentComplete > 0 || cardCountTotal > 0);
	}
	
	/**
	 * Small decks use fewer distinct images. Up to 5 cards, every nonzero progress shows deck_025,
	 * and only above 15 cards does each bucket get its own image.
	 */
	private int[] getBoxDrawables(final int deckSize) {
		final int[] ids = new int[5];
    	if (deckSize <= 5) {
    		ids[0] = R.drawable.deck_000;
    		ids[1] = R.drawable.deck_025;
    		ids[2] = R.drawable.deck_025;
    		ids[3] = R.drawable.deck_025;
    		ids[4] = R.drawable.deck_025;
    	} else if (deckSize <= 10) {
    		ids[0] = R.drawable.deck_000;
    		ids[1] = R.drawable.deck_025;
    		ids[2] = R.drawable.deck_025;
    		ids[3] = R.drawable.deck_050;
    		ids[4] = R.drawable.deck_050;
    	} else if (deckSize <= 15) {
    		ids[0] = R.drawable.deck_000;
    		ids[1] = R.drawable.deck_025;
    		ids[2] = R.drawable.deck_025;
    		ids[3] = R.drawable.deck_050;
    		ids[4] = R.drawable.deck_075;
    	} else {
    		ids[0] = R.drawable.deck_000;
    		ids[1] = R.drawable.deck_025;
    		ids[2] = R.drawable.deck_050;
    		ids[3] = R.drawable.deck_075;
    		ids[4] = R.drawable.deck_100;
    	}
		return ids;
	}
	
	/**
	 * Same scheme for one compartment, with size thresholds of 2, 5 and 8.
	 */
	private int[] getCompBoxDrawables(final int compSize) {
		final int[] ids = new int[5];
    	if (compSize <= 2) {
    		ids[0] = R.drawable.deck_comp_000;
    		ids[1] = R.drawable.deck_comp_025;
    		ids[2] = R.drawable.deck_comp_025;
    		ids[3] = R.drawable.deck_comp_025;
    		ids[4] = R.drawable.deck_comp_025;
    	} else if (compSize <= 5) {
    		ids[0] = R.drawable.deck_comp_000;
    		ids[1] = R.drawable.deck_comp_025;
    		ids[2] = R.drawable.deck_comp_025;
    		ids[3] = R.drawable.deck_comp_050;
    		ids[4] = R.drawable.deck_comp_050;
    	} else if (compSize <= 8) {
    		ids[0] = R.drawable.deck_comp_000;
    		ids[1] = R.drawable.deck_comp_025;
    		ids[2] = R.drawable.deck_comp_025;
    		ids[3] = R.drawable.deck_comp_050;
    		ids[4] = R.drawable.deck_comp_075;
    	} else {
    		ids[0] = R.drawable.deck_comp_000;
    		ids[1] = R.drawable.deck_comp_025;
    		ids[2] = R.drawable.deck_comp_050;
    		ids[3] = R.drawable.deck_comp_075;
    		ids[4] = R.drawable.deck_comp_100;
    	}
		return ids;
	}
}
