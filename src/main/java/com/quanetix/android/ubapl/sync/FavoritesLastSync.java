/*
 * Points LastSyncStore at table LASTSYNC_TABLE in favorites.db and keeps one shared instance,
 * built on the first getInstance call with that call's context; any context passed later is
 * ignored.
 */
package com.quanetix.android.ubapl.sync;

import android.content.Context;

public class FavoritesLastSync extends LastSyncStore {
    private static FavoritesLastSync instance;
    protected Context context;

    private FavoritesLastSync(Context context) {
        super(context);
        this.context = context;
    }

    public static FavoritesLastSync getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesLastSync(context);
        }

        return instance;
    }

    @Override
    public String getDatabaseName() {
        return "favorites.db";
    }

    @Override
    public String getTableName() {
        return "LASTSYNC_TABLE";
    }
}
