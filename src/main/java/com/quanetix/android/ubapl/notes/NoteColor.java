package com.quanetix.android.ubapl.notes;

public enum NoteColor {
	pink, green, yellow;
}
