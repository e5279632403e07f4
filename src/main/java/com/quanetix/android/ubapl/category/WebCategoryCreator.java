/*
 * Lets Android rebuild WebCategory objects from a Parcel. createFromParcel passes the parcel to
 * createCategory, which calls WebCategory's Parcel constructor, and newArray delegates to
 * createArray.
 */
package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

final class WebCategoryCreator implements Parcelable.Creator
{
    public WebCategory[] createArray(int size)
    {
        return new WebCategory[size];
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

    public WebCategory createCategory(Parcel source)
    {
        return new WebCategory(source);
    }
}
