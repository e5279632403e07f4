package com.quanetix.android.ubapl.adapters;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.FavoritesCategory;
import com.quanetix.android.ubapl.category.HistoryCategory;
import com.quanetix.android.ubapl.category.NotesCategory;

/**
 * The category list of the main screen, which shows its own empty state when there are no categories.
 * The user's lists (favorites, history and, with notes on, notes) follow the books.
 */
public class CategoryAdapterWithEmpty extends CategoryAdapter {
    private int listCount;

    public CategoryAdapterWithEmpty(UBActivity activity) {
        super(activity);
        if (categories.size() > 0) {
            categories.add(new FavoritesCategory(activity));
            categories.add(new HistoryCategory(activity));
            if (UBActivity.isNotifSupported())
                categories.add(new NotesCategory(activity));
            listCount = UBActivity.isNotifSupported() ? 3 : 2;
        }
    }

    @Override
    public int getCategoryCount() {
        return categories.size() - listCount;
    }
}
