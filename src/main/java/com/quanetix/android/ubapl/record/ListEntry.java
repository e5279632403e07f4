package com.quanetix.android.ubapl.record;

import android.content.Context;

import com.quanetix.android.ubapl.medline.MedlineDBSavable;

import java.sql.Date;

/**
 * this class represents an entry in the record list. Provides an abstract interface for the listview.
 *
 * Allows one model to combine the favorites and medline citation lists.
 */
public class ListEntry implements Comparable {

  /**
   * title of the book, or other display name of object
   */
  private String title;

  /**
   * timestamp for the item
   */
  long time;

  /**
   * the object we are abstracting for list view.
   */
  Record record;

  /**
   * the object we are abstracting for list view.
   */
  MedlineDBSavable medlineItem;

  /**
   * Exactly one of record and medlineItem is set; the other stays null.
   */
  public ListEntry(Context context, MedlineDBSavable item) {
    this.title = item.getDisplayTitle();
    this.time = item.getTimestamp();
    this.medlineItem = item;
  }

  public ListEntry(Context context, Record record) {
    this.title = record.getTitle(context);
    this.time = record.getTime();
    this.record = record;
  }

  public int compareByTitle(ListEntry otherEntry) {
    return this.title.compareTo(otherEntry.getTitle());
  }

  /**
   * Only valid for record entries, since record is null for medline items.
   */
  public void setRecordTag(String tag) {
    record.setNote(tag);
  }

  /**
   * Arguments are reversed, so newer times sort first.
   */
  public int compareByDate(ListEntry otherEntry) {
    Date lhsDate = new Date(this.getTime());
    Date rhsDate = new Date(otherEntry.getTime());
    return rhsDate.compareTo(lhsDate);
  }

  /**
   * Natural order is by title. Date order needs compareByDate.
   */
  @Override
  public int compareTo(Object otherObject) {
    ListEntry otherEntry = (ListEntry) otherObject;
    return compareByTitle(otherEntry);
  }

  public long getTime() {
    return time;
  }

  public String getTitle() {
    return title;
  }

  public Record getRecord() {
    return record;
  }

  public MedlineDBSavable getMedlineItem() {
    return medlineItem;
  }

}
