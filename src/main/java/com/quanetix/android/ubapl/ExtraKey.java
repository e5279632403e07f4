package com.quanetix.android.ubapl;

/**
 * Names of the intent extras the activities pass to each other.
 */
public enum ExtraKey {
	bypass_splash_screen,
	category,
	deck_id,
	enable_top_back,
	exit_app,
	favorites_or_history_or_notes,
	go_home,
	goto_favs_history,
	goto_search,
	iap_buy,
	iap_login_syncing,
	medline_citation,
	preview_syncing,
	record,
	reset_app,
	search_data,
	sync_start,
	update_decks_from_web,
	update_journals_from_web,
	url,
	widget_search
}
