/*
 * Parcelable creator for IndexRecordSection: createFromParcel builds an IndexRecordSection from
 * the parcel, and newArray returns an IndexRecordSection array of the requested size with every
 * slot null.
 */
package com.quanetix.android.ubapl.record;

import android.os.Parcel;
import android.os.Parcelable;

final class IndexRecordSectionCreator implements Parcelable.Creator {

  public IndexRecordSection[] newIndexRecordSectionArray(int i) {
    return new IndexRecordSection[i];
  }

  public IndexRecordSection createIndexRecordSection(Parcel parcel) {
    return new IndexRecordSection(parcel);
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    return createIndexRecordSection(parcel);
  }

  @Override
  public Object[] newArray(int i) {
    return newIndexRecordSectionArray(i);
  }

}
