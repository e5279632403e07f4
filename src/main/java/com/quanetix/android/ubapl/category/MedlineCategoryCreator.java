/*
 * Lets Android rebuild MedlineCategory objects from a Parcel through createCategory. Arrays are
 * created as MedlineCategory[] even though they are typed ContentCategory[], so they accept only
 * MedlineCategory elements.
 */
package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

final class MedlineCategoryCreator implements Parcelable.Creator
{
    public ContentCategory[] createArray(int size)
    {
        return new MedlineCategory[size];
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
        return new MedlineCategory(source);
    }
}
