package com.quanetix.android.ubapl.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubapl.R;

public class HistoryCategory extends Category
{
    public HistoryCategory(Context context)
    {
        super(context.getString(R.string.history));
    }

    public HistoryCategory(Parcel source)
    {
        super(source);
    }

    public static final Parcelable.Creator CREATOR = new HistoryCategoryCreator();
}
