/*
 * Lets Android rebuild FavoritesCategory objects from a Parcel. createFromParcel passes the parcel
 * to createCategory, which calls FavoritesCategory's Parcel constructor, and newArray delegates to
 * createArray.
 */
package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

final class FavoritesCategoryCreator implements Parcelable.Creator
{
    public FavoritesCategory[] createArray(int size)
    {
        return new FavoritesCategory[size];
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

    public FavoritesCategory createCategory(Parcel source)
    {
        return new FavoritesCategory(source);
    }
}
