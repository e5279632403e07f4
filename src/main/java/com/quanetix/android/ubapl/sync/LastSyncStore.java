/*
 * Keeps one sync-completion time in a table whose database and table names come from subclasses.
 * recordSync replaces the stored time and getLastSyncTime reads it back. Each call opens the
 * database through openDatabase, which also creates the table, and closes it before returning.
 */
package com.quanetix.android.ubapl.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class LastSyncStore {
    private final String TAG = "LastSyncTime";
    private Context context;

    public LastSyncStore(Context context) {
        this.context = context;
    }

    /**
     * The table is cleared first, so after this call it holds only this one row.
     */
    public void recordSync(long timeInMillsOfSyncCompletion) {
        removeAll();

        SQLiteDatabase db = openDatabase();
        if (db != null) {
            ContentValues cv = new ContentValues();

            cv.put("time", timeInMillsOfSyncCompletion);

            db.insert(getTableName(), null, cv);

            db.close();
        }
    }

    protected abstract String getDatabaseName();

    protected abstract String getTableName();

    /**
     * Returns null if opening fails. The table name is concatenated into the SQL, so subclasses
     * must return a plain identifier.
     */
    protected SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase(getDatabaseName(), Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (db != null) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + "(time LONG);");
            } catch (Exception e) {
                Log.i("ub", e.toString());
            }
        }

        return db;
    }

    /**
     * Returns 0 when there is no row or no database. Because recordSync leaves a single row, the
     * loop normally reads just that row's time in milliseconds.
     */
    public long getLastSyncTime() {
        SQLiteDatabase db = openDatabase();

        long syncTime = 0;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date lastSyncTime = new Date(0);
        if (db != null) {
            String[] selectionArgs = new String[]{lastSyncTime.toString()};
            Cursor cursor = db.query(getTableName(), new String[]{"time"}, null, null, null, null, "time DESC");
            while (cursor.moveToNext()) {
                syncTime = cursor.getLong(cursor.getColumnIndex("time"));
            }

            cursor.close();
            db.close();
        }

        return syncTime;
    }

    /**
     * Removes all contents from the last sync table.
     */
    public void removeAll() {
        SQLiteDatabase db = openDatabase();
        db.delete(getTableName(), null, null);
        db.close();
    }

}
