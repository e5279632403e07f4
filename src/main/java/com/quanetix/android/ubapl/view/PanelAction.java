package com.quanetix.android.ubapl.view;

/**
 * Keys of the handlers given to the favorites/history/notes views.
 *
 */
public enum PanelAction
{
  rec_click, medline_click, exit, fav_popup_dialog, notes_popup_dialog, clear_favs, clear_history, view_all;
}
