package com.quanetix.android.ubapl.view;

/**
 * The user lists shown by the favorites/history/notes views.
 *
 */
public enum ListSource
{
  favorites, history, notes;
}
