package com.quanetix.android.ubapl.sync;

public enum DecksBundleKey {
    UPDATE_DECKS,
    BASE_DATA_DIR,
    BASE_URL,
    CUSTOMER_KEY,
    CREATOR_ID,
    PARTNER_ID;
}
