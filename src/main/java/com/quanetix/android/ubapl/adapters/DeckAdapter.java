package com.quanetix.android.ubapl.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.cardbox.CardBox;
import com.quanetix.android.ubapl.cardbox.Deck;
import com.quanetix.android.ubapl.category.GraspCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class DeckAdapter extends LayoutInflatingAdapter {

    private UBActivity activity;
    private GraspCategory category;
    private CardSortOrder sortOrder;
    // deck id -> Deck, and the ids in display order
    private HashMap decks = new HashMap();
    private Vector deckIds = new Vector();
    private int selectedPosition = -1;

    public DeckAdapter(UBActivity a, GraspCategory category, CardSortOrder sortOrder) {
        activity = a;
        this.category = category;
        this.sortOrder = sortOrder;
        reload();
    }

    // reads the decks and their scores again and sorts them
    public void reload() {
        decks.clear();
        deckIds.clear();
        Deck.loadAllDecks(activity, category, decks, deckIds);
        Collections.sort(deckIds, new DeckComparator(decks, sortOrder));
    }

    public int getDeckCount() {
        return deckIds.size();
    }

    public CardSortOrder getSortOrder() {
        return sortOrder;
    }

    // the choice is kept for the next time the list is shown
    public void setSortOrder(CardSortOrder sortOrder) {
        this.sortOrder = sortOrder;
        CardBox.setSortOrder(activity, sortOrder);
    }

    // drops a deck that was removed on the partner page
    public void removeDeck(int deckId) {
        decks.remove(deckId);
        deckIds.remove(Integer.valueOf(deckId));
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int p) {
        selectedPosition = p;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deckIds.size();
    }

    @Override
    public Object getItem(int position) {
        return decks.get(deckIds.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout rl = inflateRelativeLayout(activity, convertView, R.layout.grasp_deck_item_rl);
        Deck deck = (Deck) getItem(position);

        // Set the background color, text color
        rl.setBackgroundResource(
                (position==selectedPosition)?
                R.drawable.list_selector_selected_grad:
                R.drawable.list_selector_normal_grad);
        TextView tv = (TextView)rl.findViewById(R.id.deck_title_tv);
        tv.setTextColor((position==selectedPosition)?Color.WHITE:Color.BLACK);
        tv.setText(deck.getName());

        tv = (TextView)rl.findViewById(R.id.deck_creator_tv);
        tv.setText(deck.getCreator());

        tv = (TextView)rl.findViewById(R.id.deck_progress_tv);
        tv.setText(deck.getScore() + activity.getString(R.string.percent_complete));

        return rl;
    }
}
