package com.quanetix.android.ubapl.record;

import android.app.Activity;
import android.content.Context;

import com.quanetix.android.ubapl.medline.MedlineDBSavable;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.utility.EntryComparator;
import com.quanetix.android.ubapl.utility.SortKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * model for record list. Loads saved medline items and favorite records. Provides abstract
 * view for these records.
 */
public class RecordListModel {
  // context used to access the database
  private Context context;

  // favorites of records
  private FavoritesStore favorites;

  // saved searches from medline
  private com.quanetix.android.ubapl.medline.FavoritesStore medline = null;

  // abstract record entries obtained at refresh stage.
  private ArrayList entries;

  /**
   * Medline items are included only when the "MLC" resource exists. Otherwise medline stays null
   * and only record favorites are listed.
   */
  public RecordListModel(Activity activity) {
    context = activity.getBaseContext();
    if (ResourceLoader2.getInstance(activity).getResource(activity, "MLC") != null) {
      medline = com.quanetix.android.ubapl.medline.FavoritesStore.getInstance(context);
    }
    favorites = new FavoritesStore(context);
    refresh();
  }

  public ArrayList getEntries() {
    return entries;
  }

  public void refresh() {
    // A new list is built on every refresh, so holders of the old list keep stale entries.
    entries = new ArrayList();

    if (medline != null) {
      Vector<MedlineDBSavable> saved = new Vector<>();
      medline.load(saved, true);
      for (int i = 0; i < saved.size(); i++) {
        ListEntry entry = new ListEntry(context, saved.get(i));
        entries.add(entry);
      }
    }

    Vector<Record> favorites = this.favorites.getAll(context);
    for (int i = 0; i < favorites.size(); i++) {
      ListEntry entry = new ListEntry(context, favorites.get(i));
      entries.add(entry);
    }
    // sort the list by date.
    Collections.sort(entries, new EntryComparator(SortKey.DATE));

  }

  public int size() {
    return entries.size();
  }
}
