/*
 * Lets Android rebuild HistoryCategory objects from a Parcel. createFromParcel passes the parcel
 * to createCategory, which calls HistoryCategory's Parcel constructor, and newArray delegates to
 * createArray.
 */
package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

final class HistoryCategoryCreator implements Parcelable.Creator
{
    public HistoryCategory[] createArray(int size)
    {
        return new HistoryCategory[size];
    }

    @Override
    public Object createFromParcel(Parcel source)
    {
        return createCategory(source);
    }

    @Override
    public Object[] newArray(int size)
    {
        return createArray(size);
    }

    public HistoryCategory createCategory(Parcel source)
    {
        return new HistoryCategory(source);
    }
}
