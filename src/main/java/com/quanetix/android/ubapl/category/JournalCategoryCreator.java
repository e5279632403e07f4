/*
 * Lets Android rebuild JournalCategory objects from a Parcel. createFromParcel passes the parcel
 * to createCategory, which calls JournalCategory's Parcel constructor, and newArray delegates to
 * createArray.
 */
package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

final class JournalCategoryCreator implements Parcelable.Creator
{
    public JournalCategory[] createArray(int size)
    {
        return new JournalCategory[size];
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

    public JournalCategory createCategory(Parcel source)
    {
        return new JournalCategory(source);
    }
}
