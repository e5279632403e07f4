package com.quanetix.android.ubapl.record;

/**
 * Events a LinkHandler reports to the handlers it was given.
 * new_rec: a link to another record (message obj: the Record);
 * navigation: a link to a part of the record on show (message obj: the Record);
 * loading_finished: the page finished loading (message obj: its url).
 */
public enum RecordEvent
{
  new_rec, navigation, loading_finished;
}
