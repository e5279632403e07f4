package com.quanetix.android.ubapl;

/**
 * Actions a notification starts NotifActivity with.
 */
public enum NotifAction {
	SYNC
}
