package com.quanetix.android.ubapl.adapters;

import com.quanetix.android.ubapl.UBActivity;

/**
 * The category list of the browse dialog.
 */
public class CategoryListAdapter extends CategoryAdapter {

    public CategoryListAdapter(UBActivity activity) {
        super(activity);
    }
}
