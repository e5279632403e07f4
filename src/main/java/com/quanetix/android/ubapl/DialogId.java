package com.quanetix.android.ubapl;

/**
 * Dialogs shown with showDialog(); the ordinal is the dialog id.
 */
public enum DialogId {
	about,
	no_connection,
	update_available,
	mem_card_unavailable,
	memory_ran_out,
	search
}
