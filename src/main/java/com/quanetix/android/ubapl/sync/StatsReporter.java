/*
 * Counts category views in a local SQLite table and reports them to a server. recordCategoryView
 * raises the count for a category's code, creating its row at 1. report builds a URL from every
 * stored count and clears the table when the reply is null, empty or starts with OK, so counts
 * build up until one of those replies comes back.
 */
package com.quanetix.android.ubapl.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.utility.NetHelper;

public class StatsReporter {
    /**
     * Returns null when no database is given. Each row with a positive code adds |code,count, and
     * |10000,total is always appended; rows (3,5) and (8,2) with a total of 40 give an srs part of
     * |3,5|8,2|10000,40.
     */
    private static String buildStatsUrl(Context context, SQLiteDatabase db, String root, String id, String creatorId, int totalCategoryRec, boolean gdcEdition) {
        String count = "";
        String url = null;
        if (db != null) {
            Cursor c = db.query("CATEGORY_REC_COUNT_TABLE", new String[]{"catCode", "recCount"}, null, null, null, null, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                count = "";
                do {
                    int catcode = c.getInt(c.getColumnIndex("catCode"));
                    int recCount = c.getInt(c.getColumnIndex("recCount"));
                    if (catcode > 0) {
                        count = count + "|" + catcode + "," + recCount;
                    }
                } while (c.moveToNext());
            }
            c.close();
            url = root + "cogniq" + "/update/srs?id=" + id + "&pl=" + UBActivity.getPlatformCode(gdcEdition) + "&ver=5.2&pv=" + UBActivity.getBuildVersion(context) + "&pr=" + creatorId + "&srs=" + count + "|10000," + totalCategoryRec;
        }
        return url;
    }

    /**
     * Updates the existing row or inserts a new one; a null record or code 0 writes nothing.
     */
    private void updateCategoryCount(SQLiteDatabase db, CategoryRecCount rec, boolean exists) {
        ContentValues cv = new ContentValues();
        if (rec != null && rec.categoryCode != 0) {
            if (exists) {
                cv.put("recCount", Integer.valueOf(rec.recCount));
                db.update("CATEGORY_REC_COUNT_TABLE", cv, "catCode=" + rec.categoryCode, null);
                return;
            }
            cv.put("catCode", Integer.valueOf(rec.categoryCode));
            cv.put("recCount", Integer.valueOf(rec.recCount));
            db.insert("CATEGORY_REC_COUNT_TABLE", null, cv);
        }
    }

    /**
     * Returns null if the database cannot be opened; a failed table creation is only logged.
     */
    private static SQLiteDatabase openStatsDatabase(Context context) {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("stats.db", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        if (db != null) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS CATEGORY_REC_COUNT_TABLE(catCode INTEGER PRIMARY KEY, recCount INTEGER);");
            } catch (Exception e2) {
                Log.i("ub", e2.toString());
            }
        }
        return db;
    }

    public void report(Context context, String root, String id, String creatorId, int totalCategoryRec, boolean gdcEdition) {
        SQLiteDatabase db = openStatsDatabase(context);
        String url = buildStatsUrl(context, db, root, id, creatorId, totalCategoryRec, gdcEdition);
        Log.i("jjj", "stats URL: " + (url == null ? "null" : url));
        if (url != null) {
            String result = NetHelper.readUrl(null, url);
            // A null or empty reply also counts as delivered, so the counts are deleted then as
            // well.
            if (result == null || result.compareToIgnoreCase("") == 0 || result.startsWith("OK")) {
                Log.i("jjj", "stats sent, deleting stats db rows " + url);
                db.delete("CATEGORY_REC_COUNT_TABLE", null, null);
            }
        }
        db.close();
    }

    public void recordCategoryView(Context context, String title) {
        // The view is counted under whatever code CategoryManager returns for the title; if that
        // code is 0 and no row exists, updateCategoryCount writes nothing.
        int categoryCode = CategoryManager.getInstance(context).getCategoryCode(title);
        SQLiteDatabase db = openStatsDatabase(context);
        Cursor c = db.query("CATEGORY_REC_COUNT_TABLE", new String[]{"catCode", "recCount"}, "catCode=" + categoryCode, null, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            CategoryRecCount rec = new CategoryRecCount(this, c.getInt(0), c.getInt(1));
            c.close();
            rec.increment();
            updateCategoryCount(db, rec, true);
        } else {
            c.close();
            updateCategoryCount(db, new CategoryRecCount(this, categoryCode, 1), false);
        }
        db.close();
    }
}
