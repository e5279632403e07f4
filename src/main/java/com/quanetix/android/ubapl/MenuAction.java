package com.quanetix.android.ubapl;

/**
 * Menu items added in code; the ordinal is the menu item id.
 */
public enum MenuAction {
	ubandroid_options,
	browse,
	home,
	about,
	update_content,
	find_on_page,
	survey,
	clear_favorites
}
