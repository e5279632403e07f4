/*
 * Lets Android rebuild DrugInteractionsCategory objects from a Parcel through createCategory.
 * Arrays are created as DrugInteractionsCategory[] even though they are typed ContentCategory[],
 * so storing a plain ContentCategory in one throws ArrayStoreException.
 */
package com.quanetix.android.ubapl.category;

import android.os.Parcel;
import android.os.Parcelable;

final class DrugInteractionsCategoryCreator implements Parcelable.Creator
{
    public ContentCategory[] createArray(int size)
    {
        return new DrugInteractionsCategory[size];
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

    public ContentCategory createCategory(Parcel source)
    {
        return new DrugInteractionsCategory(source);
    }

}
