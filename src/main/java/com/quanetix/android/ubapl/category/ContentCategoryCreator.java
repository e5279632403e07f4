/*
 * Lets Android rebuild ContentCategory objects from a Parcel. createFromParcel hands the parcel to
 * createCategory, which calls the Parcel constructor, and newArray delegates to createArray.
 */
package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

final class ContentCategoryCreator implements Parcelable.Creator
{
    public ContentCategory[] createArray(int size)
    {
        return new ContentCategory[size];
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

    public ContentCategory createCategory(Parcel source)
    {
        return new ContentCategory(source);
    }
}
