/*
 * Holds one category code and its view count, read from and written back to the stats table by
 * StatsReporter.
 */
package com.quanetix.android.ubapl.sync;

class CategoryRecCount {
    final StatsReporter owner;
    int categoryCode = 0;
    int recCount = 0;

    CategoryRecCount(StatsReporter owner, int categoryCode, int count) {
        this.owner = owner;
        this.categoryCode = categoryCode;
        this.recCount = count;
    }

    void increment() {
        this.recCount++;
    }
}
