package com.quanetix.android.ubapl.utility;

/**
 * Whether the app's process is in the foreground or the background.
 */
public enum AppState {
	FG, BG
}
