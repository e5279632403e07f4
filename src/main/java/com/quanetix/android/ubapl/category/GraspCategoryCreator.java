/*
 * Lets Android rebuild GraspCategory objects from a Parcel. createFromParcel passes the parcel to
 * createCategory, which calls GraspCategory's Parcel constructor, and newArray delegates to
 * createArray.
 */
package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

final class GraspCategoryCreator implements Parcelable.Creator
{
    public GraspCategory[] createArray(int size)
    {
        return new GraspCategory[size];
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

    public GraspCategory createCategory(Parcel source)
    {
        return new GraspCategory(source);
    }
}
