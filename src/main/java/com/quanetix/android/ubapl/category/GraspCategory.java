package com.quanetix.android.ubapl.category;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.utility.AppSettings;

public class GraspCategory extends Category
{
    private String partnerId;
    private int resourceId = -1;

    public GraspCategory(Context context, String name)
    {
        super(name);
        //  the partner page where decks are added or removed: the book's "UAL" url, for this customer
        ContentEntry entry = ResourceLoader2.getInstance(context).findEntry(context, name, "UAL");
        partnerId = entry == null ? "" : entry.getValue().replace("%id%", AppSettings.getInstance(context).getCustomerKey(context));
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
