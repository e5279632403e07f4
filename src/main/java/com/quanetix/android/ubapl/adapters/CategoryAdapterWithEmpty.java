package com.quanetix.android.ubapl.adapters;

import com.quanetix.android.ubapl.UBActivity;

/**
 * The category list of the main screen, which shows its own empty state when there are no categories.
 */
public class CategoryAdapterWithEmpty extends CategoryAdapter {

    public CategoryAdapterWithEmpty(UBActivity activity) {
        super(activity);
    }
}
