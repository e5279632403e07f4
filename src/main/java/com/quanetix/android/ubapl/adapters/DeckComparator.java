package com.quanetix.android.ubapl.adapters;

import com.quanetix.android.ubapl.cardbox.Deck;

import java.util.Comparator;
import java.util.HashMap;

// orders deck ids by their decks, in the adapter's sort order; ties go by title
class DeckComparator implements Comparator {
    final HashMap decks;
    final CardSortOrder sortOrder;

    DeckComparator(HashMap decks, CardSortOrder sortOrder) {
        this.decks = decks;
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Deck deck1 = (Deck) decks.get(o1);
        Deck deck2 = (Deck) decks.get(o2);
        int result = 0;
        if (sortOrder == CardSortOrder.creator)
            result = deck1.getCreator().compareToIgnoreCase(deck2.getCreator());
        else if (sortOrder == CardSortOrder.progress)
            result = Float.compare(deck1.getScore(), deck2.getScore());
        if (result == 0)
            result = deck1.getName().compareToIgnoreCase(deck2.getName());
        return result;
    }
}
