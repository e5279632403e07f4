/*
 * Its constant names serve as Bundle keys for sync settings and the progress display text.
 */
package com.quanetix.android.ubapl.sync;

public enum BundleKey {
    NULL,
    CUSTOMER_KEY,
    CREATOR_ID,
    PARTNER_ID,
    NAO_FOR_STATS,
    TABLET_MODE,
    PROFILE_STRING,
    BASE_DATA_DIR,
    BASE_URL,
    SYNC_DISPLAY_TEXT;
}
