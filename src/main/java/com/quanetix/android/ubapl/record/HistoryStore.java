package com.quanetix.android.ubapl.record;

import android.content.Context;

/*
 * HistoryStore keeps the records that have been visited, backed by an sqlite db.
 */
public class HistoryStore extends RecordStore {

  public HistoryStore(Context c) {
    super(c);
  }

  @Override
  public String getDatabaseName() {
    // A separate file from favorites.db, so history rows never share a database with favorites.
    return "history.db";
  }

  @Override
  public String getTableName() {
    return "HISTORY_TABLE";
  }

}
