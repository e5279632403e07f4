/*
 * Stores SyncMessage texts as rows of one table in the private keep.db database and later sends
 * them all in a single GET request. enqueue appends a row. sendKeeps opens the database, has
 * buildKeepUrl put every row into the URL, reads that URL through NetHelper.readUrl, then either
 * clears the table or leaves it for the next call, depending on the reply. Each method opens and
 * closes its own database handle, so nothing is held between calls.
 */
package com.quanetix.android.ubapl.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Queues keep commands in a local database and sends them to the server in one request.
 */
public class KeepQueue {

    /**
     * Returns null when the database is missing or the table is empty, so sendKeeps makes no
     * request. Example: base B, partner P, key K and rows a and b give
     * Bcogniq/update/keep?p=P&count=2&id=K&keep=a|b|, with a bar after every row. If reading a row
     * throws, the URL built so far is returned.
     */
    private String buildKeepUrl(SQLiteDatabase db, String baseUrl, String partnerId, String customerKey) {
        if (db == null) {
            return null;
        }
        String url = null;
        try {
            Cursor cursor = db.query("KEEP_TABLE", new String[]{"command"}, null, null, null, null, null);
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }
            url = baseUrl + "cogniq";
            url = url + "/update/keep?p=";
            url = url + partnerId;
            url = url + "&count=";
            url = url + cursor.getCount();
            url = url + "&id=";
            url = url + customerKey;
            url = url + "&keep=";
            cursor.moveToFirst();
            for (int index = 0; index < cursor.getCount(); index++) {
                url = url + cursor.getString(0);
                url = url + "|";
                cursor.moveToNext();
            }
            cursor.close();
            return url;

        } catch (Exception e) {
            Log.i("ub", e.toString());
            return url;
        }
    }

    /**
     * A failure to open is swallowed and gives null. CREATE TABLE IF NOT EXISTS lets this run
     * again on an existing database.
     */
    private SQLiteDatabase openKeepDatabase(Context c) {
        SQLiteDatabase db = null;
        try {
            db = c.openOrCreateDatabase("keep.db", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        if (db != null) {
            // no problem opening keep.db, make sure the keep table exists
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS KEEP_TABLE(command TEXT NOT NULL);");
            } catch (Exception e) {
                Log.i("ub", e.toString());
            }
        }
        return db;
    }

    public void enqueue(Context c, Object m, boolean takeChance) {
        ContentValues cv = new ContentValues();
        // The cast requires m to be a SyncMessage, otherwise it throws ClassCastException; its
        // text is already escaped by SyncMessage for use in a URL.
        cv.put("command", ((SyncMessage) m).getMessage());

        SQLiteDatabase db = openKeepDatabase(c);
        db.insert("KEEP_TABLE", null, cv);
        db.close();
    }

    public void sendKeeps(ContextWrapper w, String baseUrl, String customerKey, String partnerId) {
        SQLiteDatabase db = openKeepDatabase(w);
        String url = buildKeepUrl(db, baseUrl, partnerId, customerKey);
        if (url != null) {
            Log.i("ub", "keep URL = " + url);
            String result = com.quanetix.android.ubapl.utility.NetHelper.readUrl(null, url);
            // clear the queue unless the server answered with something other than OK
            if (result == null || result.compareToIgnoreCase("") == 0 || result.startsWith("OK")) {
                db.delete("KEEP_TABLE", null, null);
            }
        }
        db.close();
    }
}
