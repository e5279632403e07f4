package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Category implements Parcelable
{
    protected String name;

    public Category(String name)
    {
        this.name = name;
    }

    public Category(Parcel source)
    {
        name = source.readString();
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
    }
}
