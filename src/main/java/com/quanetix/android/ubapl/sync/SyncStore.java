package com.quanetix.android.ubapl.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * A table of removed items (id, time) that the next sync sends to the server.
 */
public abstract class SyncStore {
    private Context context;

    public SyncStore(Context context) {
        this.context = context;
    }

    protected abstract String getDatabaseName();

    protected abstract String getTableName();

    protected SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase(getDatabaseName(), Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + "(id TEXT, time LONG);");
            } catch (Exception e) {
                Log.i("ub", e.toString());
            }
        }
        return db;
    }

    /**
     * @return the ids of the items removed after the given time
     */
    public ArrayList<String> getUnfavoritesSince(long time) {
        ArrayList<String> ids = new ArrayList<String>();
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            Cursor cursor = db.query(getTableName(), new String[]{"id"}, "time > ?", new String[]{"" + time}, null, null, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
        }
        return ids;
    }

    public void removeAll() {
        SQLiteDatabase db = openDatabase();
        db.delete(getTableName(), null, null);
        db.close();
    }
}
