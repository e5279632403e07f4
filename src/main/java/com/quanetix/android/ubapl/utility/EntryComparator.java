package com.quanetix.android.ubapl.utility;

import com.quanetix.android.ubapl.record.ListEntry;

import java.util.Comparator;

public class EntryComparator implements Comparator {
  private SortKey key;

  public EntryComparator(SortKey key) {
    this.key = key;
  }

  @Override
  public int compare(Object o1, Object o2) {
    ListEntry entry = (ListEntry) o1;
    if (key == SortKey.DATE) {
      return entry.compareByDate((ListEntry) o2);
    }
    return entry.compareTo(o2);
  }
}
