package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

public class WebCategory extends Category
{
    private String url;
    private int resourceId;

    public WebCategory(String name, String url, int resourceId)
    {
        super(name);
        this.url = url;
        this.resourceId = resourceId;
    }

    public WebCategory(Parcel source)
    {
        super(source);
        url = source.readString();
        resourceId = source.readInt();
    }

    public String getUrl()
    {
        return url;
    }

    //  id of the resource holding the icon
    public int getResourceId()
    {
        return resourceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeInt(resourceId);
    }

    public static final Parcelable.Creator CREATOR = new WebCategoryCreator();
}
