/*
 * Points LastSyncStore at table LASTSYNC_TABLE in notes.db and keeps one shared instance, built on
 * the first getInstance call with that call's context; any context passed later is ignored.
 */
package com.quanetix.android.ubapl.sync;

import android.content.Context;

public class NotesLastSync extends LastSyncStore {
    private static NotesLastSync instance;
    protected Context context;

    private NotesLastSync(Context context) {
        super(context);
        this.context = context;
    }

    public static NotesLastSync getInstance(Context context) {
        if (instance == null) {
            instance = new NotesLastSync(context);
        }

        return instance;
    }

    @Override
    protected String getDatabaseName() {
        return "notes.db";
    }

    @Override
    protected String getTableName() {
        return "LASTSYNC_TABLE";
    }

}
