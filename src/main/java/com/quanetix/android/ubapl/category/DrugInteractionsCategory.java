package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

//  a book with "INT" interaction tables
public class DrugInteractionsCategory extends ContentCategory
{
    public DrugInteractionsCategory(String name, int code, byte[] mask)
    {
        super(name, code, mask);
    }

    public DrugInteractionsCategory(Parcel source)
    {
        super(source);
    }

    public static final Parcelable.Creator CREATOR = new DrugInteractionsCategoryCreator();
}
