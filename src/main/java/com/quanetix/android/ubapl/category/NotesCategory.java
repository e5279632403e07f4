package com.quanetix.android.ubapl.category;

import android.content.Context;

import com.quanetix.android.ubapl.R;

public class NotesCategory extends Category
{
    public NotesCategory(Context context)
    {
        super(context.getString(R.string.notes_category_title));
    }
}
