package com.quanetix.android.ubapl.record;

import android.content.Context;

import com.quanetix.android.ubapl.sync.FavoritesSync;

/**
 * FavoritesStore provides the interface to the list of favorited Record objects. It
 * manages saving of the favorite list so it persists between application launches.
 */
public class FavoritesStore extends RecordStore {

  public FavoritesStore(Context c) {
    super(c);
  }

  /**
   * Always removes the record locally. Only when syncing is true is it also written to
   * UnfavoritedStore, which queues the removal for sync.
   */
  private void unfavoriteRecord(Record r, boolean syncing) {
    super.remove(r);
    if (syncing) {
      UnfavoritedStore store = UnfavoritedStore.getInstance(context);
      store.addRecord(r);
    }
  }

  @Override
  public void addRecord(Record r) {
    // The time is stamped before storing, so the saved row carries the moment of favoriting.
    r.setTime(System.currentTimeMillis());
    super.addRecord(r);
    // Every add starts an asynchronous favorites sync.
    FavoritesSync.getInstance(context).startAsync(null);
  }

  // removed favorites are remembered so the removal can be synced
  @Override
  public void remove(Record r) {
    unfavoriteRecord(r, true);
  }

  @Override
  public String getDatabaseName() {
    return "favorites.db";
  }

  @Override
  public String getTableName() {
    return "FAVORITES_TABLE";
  }

}
