/*
 * Caches each module's section list, as name and count pairs, in a one-table SQLite database keyed
 * by "rid-ver-tab". On a cache hit, the stored comma-separated string is parsed back into Section
 * objects. On a miss, the CategorySource builds the list, and the string it returns is stored.
 * CatalogIndex sources never use the database.
 */
package com.quanetix.android.ubapl.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quanetix.android.ubapl.catalog.CatalogIndex;
import com.quanetix.android.ubapl.catalog.CategorySource;
import com.quanetix.android.ubapl.catalog.Section;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SectionsDbHelper extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "sections.db";
  private static final int DATABASE_VERSION = 1;

  public SectionsDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
      super(context, DATABASE_NAME, factory, DATABASE_VERSION);
  }

  /**
   * Clears sectionsList and refills it, either from the cache or from si.
   */
  public void loadSections(Context context, ArrayList sectionsList, int mod_rid, 
      int mod_ver, int mod_tab, CategorySource si) {

    sectionsList.clear();

    if (si instanceof CatalogIndex) {
      si.joinNames(sectionsList);
    } else {
      SQLiteDatabase db = getWritableDatabase();
      if (db != null) {
        // The key joins the three numbers with dashes; rid 12, version 3, tab 1 give "12-3-1".
        String db_index = "" + mod_rid + "-" + mod_ver + "-" + mod_tab;
        String targetName = "";
        int targetCount = 0;

        Cursor cur = db.query("SECTIONS_TABLE",  new String[] {"indexRIDVerTab","sectionData"},
            "indexRIDVerTab=\"" + db_index+"\"",null,null,null,null);

        if (cur.getCount() > 0) {
          cur.moveToFirst();
          String sectionsString = cur.getString(1);
          cur.close();

          // The stored format alternates name and count, as in "A,4,B,2", which gives
          // Section("A",4) and then Section("B",2). A name containing a comma, or one with no
          // count after it, breaks this pairing.
          StringTokenizer tokenizer = new StringTokenizer(sectionsString,",");
          int nameIndex = 0;
          while (tokenizer.hasMoreTokens()) {
            targetName = tokenizer.nextToken();
            targetCount = new Integer(tokenizer.nextToken());

            sectionsList.add(nameIndex,new Section(targetName, targetCount));
            nameIndex++;
          }
        } else {
          cur.close();

          // joinNames fills sectionsList and returns the string that the next call will parse.
          String namesString = si.joinNames(sectionsList);

          ContentValues values = new ContentValues();
          values.put("indexRIDVerTab", db_index);
          values.put("sectionData", namesString);
          db.insert("SECTIONS_TABLE", null, values);
        }

        db.close();
      } 
    } 
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      // IF NOT EXISTS makes the statement harmless if the table is already there.
      String create = "CREATE TABLE IF NOT EXISTS SECTIONS_TABLE (indexRIDVerTab STRING" +
          " PRIMARY KEY, sectionData STRING)";
      db.execSQL(create);
    } catch (Exception e) {
      Log.i("ub",e.toString());
    }
  }

  /**
   * No upgrade steps exist because the database is still at version 1.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
