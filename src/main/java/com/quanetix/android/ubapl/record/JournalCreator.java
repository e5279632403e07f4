/*
 * Parcelable creator for Journal: createFromParcel builds a Journal from the parcel, and newArray
 * returns a Journal array of the requested size, all null.
 */
package com.quanetix.android.ubapl.record;

import android.os.Parcel;
import android.os.Parcelable;

final class JournalCreator implements Parcelable.Creator {

  public Journal[] newJournalArray(int i) {
    return new Journal[i];
  }

  public Journal createJournal(Parcel parcel) {
    return new Journal(parcel);
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    return createJournal(parcel);
  }

  @Override
  public Object[] newArray(int i) {
    return newJournalArray(i);
  }

}
