/*
 * Keeps favorites that were removed so FavoritesSync can sync the removal. Records and medline
 * items are JSON-encoded by FavoritesSync, stored with a fresh timestamp in UNFAVORITED_TABLE of
 * favorites.db, and a sync is started after each insert. One instance is shared through
 * getInstance.
 */
package com.quanetix.android.ubapl.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quanetix.android.ubapl.medline.MedlineDBSavable;
import com.quanetix.android.ubapl.sync.FavoritesSync;
import com.quanetix.android.ubapl.sync.SyncStore;

public class UnfavoritedStore extends SyncStore {

  private static UnfavoritedStore instance = null;
  protected Context context;

  private UnfavoritedStore(Context c) {
    super(c);
    this.context = c;
  }

  /**
   * Creates the shared instance with the first context passed in; later calls return it whatever
   * context they pass.
   */
  public static UnfavoritedStore getInstance(Context context) {
    if (instance == null) {
      instance = new UnfavoritedStore(context);
    }
    return instance;
  }

  public void addSavable(MedlineDBSavable savable) {

    if (savable != null) {
      savable.setTimestamp(System.currentTimeMillis());
      FavoritesSync sync = FavoritesSync.getInstance(context);
      String jsonDescr = sync.encodeSavable(savable);

      // If the database cannot be opened nothing is stored and no sync starts, though the
      // savable's timestamp was already set.
      SQLiteDatabase wdb = this.openDatabase();
      if (wdb != null) {

        ContentValues cv = new ContentValues();
        cv.put("id", jsonDescr);
        cv.put("time", savable.getTimestamp());
        wdb.insert(this.getTableName(), null, cv);
        wdb.close();

        sync.startAsync(null);

      }
    }
  }

  public void addRecord(Record r) {
    if (r != null) {
      r.setTime(System.currentTimeMillis());
      FavoritesSync sync = FavoritesSync.getInstance(context);

      // The JSON description is the row's id, and its time column holds the timestamp just set on
      // the record.
      String jsonDescr = sync.encodeRecord(r);

      SQLiteDatabase wdb = this.openDatabase();
      if (wdb != null) {

        ContentValues cv = new ContentValues();
        cv.put("id", jsonDescr);
        cv.put("time", r.getTime());
        wdb.insert(this.getTableName(), null, cv);
        wdb.close();

        sync.startAsync(null);
      }
    }
  }

  @Override
  public String getDatabaseName() {
    return "favorites.db";
  }

  @Override
  public String getTableName() {
    return "UNFAVORITED_TABLE";
  }

}
