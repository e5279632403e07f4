package com.quanetix.android.ubapl.adapters;

/**
 * The orders the deck list can be sorted in; the ordinal is kept in the card box.
 */
public enum CardSortOrder {
    deck_title,
    creator,
    progress
}
