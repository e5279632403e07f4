/*
 * Kinds of drawer entries; NavAdapter treats HEADER as a disabled section title and every other
 * kind as selectable.
 */
package com.quanetix.android.ubapl.drawer;

/**
 * <p/>
 * Navigation Item Type
 */
public enum NavItemType {
	HEADER, UPDATE_CONTENT, MANAGE_CONTENT, CHANGE_FONT, LEARN_MORE, GET_SUPPORT, GIVE_FEEDBACK, TELL_A_FRIEND, RATE_THIS_APP, ABOUT_US, UNBOUND_APPS
}
