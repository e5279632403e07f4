package com.quanetix.android.ubapl.sync;

/**
 * The possible results from doing a sync.
 */
public enum SyncStatus {
	/** no status set */
	NULL,
    /** sync was successful */
    OK,
    /** the server returned an empty response */
    ZERO_LENGTH_RESPONSE,
    /** the key was rejected */
    BAD_KEY,
    /** the request was redirected */
    REDIRECT,
    /** error in data from the server */
    BAD_PROFILE_DATA,
    /** no data from the server */
    NO_PROFILE_DATA,
}
