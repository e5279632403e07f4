/*
 * Persists records as rows of a SQLite table whose database and table names subclasses supply.
 * Each operation opens the database through openDatabase, which also creates the table when
 * needed, does one query or change and closes it again. Rows are keyed by the code, toc and page
 * that PageLocator parses from the record's URL. Reading turns each row back into a typed Record
 * via recordFromCursor and drops rows whose category name CategoryManager does not know. Queries
 * return the newest rows first by the time column.
 */
package com.quanetix.android.ubapl.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.category.ContentCategory;

import java.util.Vector;

public abstract class RecordStore {
	protected Context context = null;

	public RecordStore(Context context) {
		this.context = context;
	}

	/**
	 * page is read as text first and, if that is null, as an integer, defaulting to "0". The item
	 * type is resolved from code and toc, and the page string completes the locator. Returns null
	 * when the stored category name is unknown.
	 */
	private static Record recordFromCursor(Context context, Cursor c) {
		int code = c.getInt(c.getColumnIndex("code"));
		int toc = c.getInt(c.getColumnIndex("toc"));
		String pageKey = null;
		try {
			pageKey = c.getString(c.getColumnIndexOrThrow("page"));
		} catch (Exception e) {
			// Not critical
		}
		String anchor = null;
		try {
			anchor = c.getString(c.getColumnIndexOrThrow("a"));
		} catch (Exception e) {
			// Not critical
		}
		if (anchor != null) System.out.println("anchor: " + anchor);
		if (pageKey == null) {
			pageKey = "0";
			try {
				pageKey = "" + c.getInt(c.getColumnIndexOrThrow("page"));
			} catch (Exception e) {
				// Not critical
			}
		}
		String catName = c.getString(c.getColumnIndex("catName"));
		
		String title = c.getString(c.getColumnIndex("title"));
		long time = c.getLong(c.getColumnIndex("time"));
		ContentCategory cat = CategoryManager.getInstance(context).getByName(catName);
		if (cat != null) {
			ItemType type = Record.resolveType(context, code, toc);
			return Record.createTyped(type, new PageLocator(code, toc, pageKey), cat, title, time);
		}
		return null;
	}

	/**
	 * Returns null if the database cannot be opened, so callers must check for null. A failed
	 * CREATE TABLE is only logged, and the handle is still returned.
	 */
	private SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase(getDatabaseName(), Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			// Leave db null if it cannot be opened
		}	
		if (db != null) {
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ getTableName()
				+ "(time LONG, code INTEGER, toc INTEGER, page STRING, title TEXT NOT NULL, headingName TEXT NOT NULL, catName TEXT NOT NULL, dictionaryMode TEXT NOT NULL);");
			} catch (Exception e) {
				Log.i("ub", e.toString());
			}
		}
		return db;
	}

	/**
	 * Sets the time on every row with the record's key; because rows are not unique, all
	 * duplicates get the new time.
	 */
	public void updateTime(Record r, long time) {
		if (r != null) {
			SQLiteDatabase db = openDatabase();
			if (db != null) {
				PageLocator pl = new PageLocator(r.getUrl());
				int code = pl.getCode();
				int toc = pl.getToc();
				String pageKey = pl.getPage();
				ContentValues cv = new ContentValues();
				cv.put("time", time);
				String where = "code=" + code + " and toc=" + toc + " and page=?";
				db.update(getTableName(), cv, where, new String[]{pageKey});
				db.close();
			}
		}
	}

	/**
	 * The table has no unique key, so inserting the same record twice gives two rows; contains can
	 * be checked first. dictionaryMode is "true" or "false" only for index records and empty
	 * otherwise, and headingName is always empty.
	 */
	public void insertRecord(Record r, String title, String catName) {
		if (r != null) {
			SQLiteDatabase db = openDatabase();
			if (db != null) {
				PageLocator pl = new PageLocator(r.getUrl());
				int code = pl.getCode();
				int toc = pl.getToc();
				String pageKey = pl.getPage();
				String dictionaryMode = "";
				if (r instanceof IndexRecord) {
					boolean pageBased = ((IndexRecord) r).isPageBased(context);
					dictionaryMode = pageBased ? "true" : "false";
				}
				ContentValues cv = new ContentValues();
				cv.put("time", r.getTime());
				cv.put("code", code);
				cv.put("toc", toc);
				cv.put("page", pageKey);
				cv.put("title", title);
				cv.put("headingName", "");				
				cv.put("catName", catName);
				cv.put("dictionaryMode", dictionaryMode);
				db.insert(getTableName(), null, cv);
				db.close();
			}
		}
	}

	/**
	 * Scans the rows newest first, rebuilding each as a Record and stopping at the first one that
	 * isSameRecord accepts. A null record gives false.
	 */
	public boolean contains(Context context, Record r) {
		SQLiteDatabase db = openDatabase();
		boolean found = false;
		if (db != null) {
			if (r != null) {
				try {
					String[] columns = new String[]{"time", "code", "toc", "page", "title", "headingName", "catName", "dictionaryMode"};
					Cursor c = db.query(getTableName(), columns, null, null, null, null, "time DESC");
					while (!found && c.moveToNext()) {
						// Create the record for this row and compare
						Record record = recordFromCursor(context, c);
						found = r.isSameRecord(record);
					}
					c.close();
					db.close();
				} catch (SQLException se) {
					Log.e("ub", "Exception on query" + se.toString());
				}
			}
		}
		return found;
	}

	/**
	 * Rows with an unknown category are skipped, so the result can be shorter than size().
	 */
	public Vector getAll(Context context) {
		Vector res = new Vector();
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			try {
				String[] columns = new String[]{"time", "code", "toc", "page", "title", "headingName", "catName", "dictionaryMode"};
				Cursor c = db.query(getTableName(), columns, null, null, null, null, "time DESC");
				while (c.moveToNext()) {
					Record r = recordFromCursor(context, c);
					if (r != null) res.add(r);
				}
				c.close();
			} catch (SQLException se) {
				Log.e("ub", "Exception on query" + se.toString());
			}
			db.close();
		}
		return res;
	}
	
	/**
	 * The bound is inclusive, so a row whose time equals sinceTime is returned.
	 */
	public Vector getRecordsSince(Context context, long sinceTime) {
		Vector res = new Vector();
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			try {
				String[] columns = new String[]{"time", "code", "toc", "page", "title", "headingName", "catName", "dictionaryMode"};
				Cursor c = db.query(getTableName(), columns, "time >= ?", new String[]{sinceTime + ""}, null, null, "time DESC");
				while (c.moveToNext()) {
					Record r = recordFromCursor(context, c);
					if (r != null) res.add(r);
				}
				c.close();
			} catch (SQLException se) {
				Log.e("ub", "Exception on query" + se.toString());
			}
			db.close();
		}
		return res;
		
	}

	public abstract String getTableName();

	public abstract String getDatabaseName();

	public void deleteByCode(int code) {
		SQLiteDatabase db = openDatabase();
		db.delete(getTableName(), "code=" + code, null);
		db.close();
	}

	/**
	 * Only loaded records are stored, and the category name is empty when the record has no
	 * category.
	 */
	public void addRecord(Record r) {
		if (r != null) {
			if (r.isLoaded()) {
				Category c = r.getCategory(context);
				String catName = "";
				if (c != null) catName = c.getName();
				insertRecord(r, r.getTitle(context), catName);
			}
		}
	}

	/**
	 * Deletes every row that matches all three key parts, duplicates included.
	 */
	public void remove(Record r) {
		SQLiteDatabase db = openDatabase();
		PageLocator pl = new PageLocator(r.getUrl());
		int code = pl.getCode();
		int toc = pl.getToc();
		String pageKey = pl.getPage();
		String where = "code=" + code + " AND toc=" + toc + " AND page=?";
		db.delete(getTableName(), where, new String[]{pageKey});
		db.close();
	}

	public void removeAll() {
		SQLiteDatabase db = openDatabase();
		db.delete(getTableName(), null, null);
		db.close();
	}

	/**
	 * Counts all rows, including those getAll would skip. Returns 0 when the database cannot be
	 * opened or the query fails.
	 */
	public int size() {
		int numRecords = 0;
		try {
			SQLiteDatabase db = openDatabase();
			if (db != null) {
				Cursor c = db.rawQuery("SELECT count(*) as size from " + getTableName(), new String[]{});
				if (c.getCount() == 1) {
					c.moveToFirst();
					numRecords = c.getInt(c.getColumnIndex("size")); 
				}
				c.close();
				db.close();			
			}  
		} catch (SQLiteException se) {
			Log.i("ub", se.getMessage());
		}
		return numRecords;
	}
}
