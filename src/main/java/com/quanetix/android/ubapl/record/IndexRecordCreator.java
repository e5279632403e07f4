/*
 * Parcelable creator for IndexRecord: createFromParcel builds an IndexRecord from the parcel, and
 * newArray returns an IndexRecord array of the requested size, all null.
 */
package com.quanetix.android.ubapl.record;

import android.os.Parcel;
import android.os.Parcelable;

final class IndexRecordCreator implements Parcelable.Creator {

  public IndexRecord[] newIndexRecordArray(int i) {
    return new IndexRecord[i];
  }

  public IndexRecord createIndexRecord(Parcel parcel) {
    return new IndexRecord(parcel);
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    return createIndexRecord(parcel);
  }

  @Override
  public Object[] newArray(int i) {
    return newIndexRecordArray(i);
  }

}
