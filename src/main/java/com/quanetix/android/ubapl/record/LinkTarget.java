/*
 * Pairs a category name with int-keyed page counts, which RecordSearcher hands to
 * CategoryManager.findMatches.
 */
package com.quanetix.android.ubapl.record;

import android.util.SparseIntArray;

public class LinkTarget {
    public String categoryName;
    public SparseIntArray pageCounts;
    
    public LinkTarget(String categoryName) {
        this.categoryName = categoryName;
        pageCounts = new SparseIntArray();
    }
}
