/*
 * Keeps a list of version entries backed by a versions table in an SQLite file at dir plus name.
 * The constructor loads every row into memory once, while addEntry and removeEntry change only the
 * file, so getEntries shows their effect only after loadEntries runs again. Each method opens and
 * closes its own database connection.
 */
package com.quanetix.android.ubapl.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class VersionsDb {
    private ArrayList entries;
    private String filename;

    /**
     * The path is plain concatenation, so dir needs its trailing separator: /data/ and v.db give
     * /data/v.db.
     */
    public VersionsDb(String dir, String name) {
        this.filename = "";
        this.filename = dir + name;
        this.entries = new ArrayList();
        loadEntries();
    }

    /**
     * Reads columns by position in the order id, version, type, extra, date, size, and turns id
     * into text from its integer value when the string read fails. Any other read error returns
     * null, which loadEntries adds to the list as is.
     */
    public static DbEntry entryFromCursor(Cursor cursor) {
        String str = null;
        try {
            str = cursor.getString(0);
        } catch (Exception e) {
        }
        DbEntry entry = null;
        try {
            if (str == null) {
                str = "" + cursor.getInt(0);
            }
            entry = new DbEntry(str, cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5));
        } catch (Exception e2) {
            Log.e("ub", "getDBCursorEntry: " + e2);
        }
        return entry;
    }

    /**
     * Creates the file and table when missing and returns null only when opening fails; a failed
     * table creation is logged and the open handle is still returned.
     */
    private SQLiteDatabase openDatabase() {
        File file = new File(this.filename);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            db.execSQL("CREATE TABLE IF NOT EXISTS versions (  id String(100) , version String(100), type varchar(100), extra varchar(255), date timestamp, size int, PRIMARY KEY (id, type));");
        } catch (Exception e) {
            Log.e("ub", "init: " + e.toString());
        }
        return db;
    }

    /**
     * Rows are keyed by id and type, so inserting a pair already present fails, which
     * SQLiteDatabase.insert reports by returning -1 rather than by throwing.
     */
    public void addEntry(DbEntry dbEntry) {
        SQLiteDatabase db = openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", dbEntry.getID());
        contentValues.put("version", dbEntry.getVersion());
        contentValues.put("type", dbEntry.getType());
        contentValues.put("extra", dbEntry.getExtra());
        contentValues.put("date", dbEntry.getDate());
        contentValues.put("size", new Integer(dbEntry.getSize()));
        db.insert("versions", null, contentValues);
        db.close();
    }

    public void removeEntry(DbEntry dbEntry) {
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            try {
                db.delete("versions", "id=? and type=?", new String[]{String.valueOf(dbEntry.getID()), String.valueOf(dbEntry.getType())});
            } catch (SQLiteException e) {
                Log.e("ub", "problem: " + e);
            }
            db.close();
        }
    }

    /**
     * Appends to the existing list rather than replacing it, so calling it again after
     * construction adds every row a second time.
     */
    public void loadEntries() {
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            Cursor cursor;
            try {
                cursor = db.query("versions", new String[]{"id", "version", "type", "extra", "date", "size"}, null, null, null, null, null);
            } catch (Exception e) {
                Log.e("ub", "getDBCursor error: " + e.toString());
                db.close();
                return;
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    this.entries.add(entryFromCursor(cursor));
                }
                cursor.close();
            }
            db.close();
        }
    }

    public ArrayList getEntries() {
        return this.entries;
    }
}
