package com.quanetix.android.ubapl.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubapl.UBActivity;

public class FavoritesCategory extends Category
{
    public FavoritesCategory(Context context)
    {
        super(UBActivity.getFavoritesLabel(context));
    }

    public FavoritesCategory(Parcel source)
    {
        super(source);
    }

    public static final Parcelable.Creator CREATOR = new FavoritesCategoryCreator();
}
