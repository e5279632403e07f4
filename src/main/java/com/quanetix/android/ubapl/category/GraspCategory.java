package com.quanetix.android.ubapl.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubapl.UBActivity;

public class GraspCategory extends Category
{
    private String partnerId;
    private int resourceId = -1;

    public GraspCategory(Context context, String name)
    {
        super(name);
        partnerId = UBActivity.getPartnerId(context);
    }

    public GraspCategory(Parcel source)
    {
        super(source);
        partnerId = source.readString();
        resourceId = source.readInt();
    }

    public String getPartnerId()
    {
        return partnerId;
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
        dest.writeString(partnerId);
        dest.writeInt(resourceId);
    }

    public static final Parcelable.Creator CREATOR = new GraspCategoryCreator();
}
