package com.quanetix.android.ubapl.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubapl.utility.AppSettings;

public class MedlineCategory extends ContentCategory
{
    private String baseUrl;
    private boolean navigationHidden = false;
    private int resourceId = -1;

    public MedlineCategory(Context context, String name, byte[] mask)
    {
        super(name, 0, mask);
        baseUrl = AppSettings.getInstance(context).getBaseUrl(context);
    }

    public MedlineCategory(Parcel source)
    {
        super(source);
        baseUrl = source.readString();
        navigationHidden = source.readInt() == 1;
        resourceId = source.readInt();
    }

    //  the Medline server base (setting base_url); the api names are appended to it
    public String getBaseUrl()
    {
        return baseUrl;
    }

    public boolean isNavigationHidden()
    {
        return navigationHidden;
    }

    //  id of the resource holding the icon, -1 for none
    public int getResourceId()
    {
        return resourceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(baseUrl);
        dest.writeInt(navigationHidden ? 1 : 0);
        dest.writeInt(resourceId);
    }

    public static final Parcelable.Creator CREATOR = new MedlineCategoryCreator();
}
