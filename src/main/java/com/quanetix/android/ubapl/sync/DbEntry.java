/*
 * Holds one row of a versions table, with an id, version, type, extra text, date and size, built
 * either from a cursor or from separate values.
 */
package com.quanetix.android.ubapl.sync;

import android.database.Cursor;

public class DbEntry {
    private String id;
    private String version;
    private String type;
    private String extra;
    private String date;
    private int size;

    /**
     * Reads id as a string first and falls back to the integer column turned into text when that
     * read throws or yields null; the other columns are looked up by name.
     */
    public DbEntry(Cursor cursor) {
        this.id = null;
        try {
            this.id = cursor.getString(cursor.getColumnIndex("id"));
        } catch (Exception e) {
        }
        if (this.id == null) {
            this.id = "" + cursor.getInt(cursor.getColumnIndex("id"));
        }
        this.version = cursor.getString(cursor.getColumnIndex("version"));
        this.type = cursor.getString(cursor.getColumnIndex("type"));
        this.extra = cursor.getString(cursor.getColumnIndex("extra"));
        this.date = cursor.getString(cursor.getColumnIndex("date"));
        this.size = cursor.getInt(cursor.getColumnIndex("size"));
    }

    public DbEntry(String id, String version, String type, String extra, String date, int size) {
        this.id = id;
        this.type = type;
        this.version = version;
        this.extra = extra;
        this.date = date;
        this.size = size;
    }

    /**
     * Compares versions as exact strings, so 1.10 and 1.1 count as different.
     */
    public boolean isSameVersion(DbEntry dbEntry) {
        return this.version.compareTo(dbEntry.getVersion()) == 0;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getID() {
        return this.id;
    }

    public int getSize() {
        return this.size;
    }

    public String getType() {
        return this.type;
    }

    public String getVersion() {
        return this.version;
    }

    public String getDate() {
        return this.date;
    }

    /**
     * Forms the file name from extra plus .db, so extra maps gives maps.db.
     */
    public String getDbFileName() {
        return this.extra + ".db";
    }
}
