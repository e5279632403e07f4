package com.quanetix.android.ubapl.medline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanetix.android.ubapl.record.UnfavoritedStore;
import com.quanetix.android.ubapl.sync.FavoritesSync;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The saved medline items: favorites (fav = true), and recently viewed items and cached
 * search forms (fav = false). Each row keeps the type, key, serialized value, time and rank.
 */
public class FavoritesStore {

	private static final String[] COLUMNS = new String[]{"type", "key", "value", "time", "rank"};
	private static FavoritesStore instance = null;
	private Context context;

	private FavoritesStore(Context context) {
		this.context = context;
	}

	public static FavoritesStore getInstance(Context context) {
		if (instance == null) {
			instance = new FavoritesStore(context);
		}
		return instance;
	}

	private SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("medline.db", Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			// Leave db null if it cannot be opened
		}
		if (db != null) {
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS SAVED_TABLE(type TEXT, key TEXT, value TEXT, time LONG, rank INTEGER, fav INTEGER);");
			} catch (Exception e) {
				Log.i("ub", e.toString());
			}
		}
		return db;
	}

	// rebuilds the saved item of a row
	private static MedlineDBSavable fromCursor(Cursor c) {
		FavoriteAction type = FavoriteAction.valueOf(c.getString(0));
		String key = c.getString(1);
		String value = c.getString(2);
		long time = c.getLong(3);
		MedlineDBSavable savable = null;
		try {
			if (type == FavoriteAction.search) {
				SearchData sd = new SearchData(value, time, c.getInt(4));
				sd.setQueryString(key);
				savable = sd;
			} else if (type == FavoriteAction.citation) {
				savable = new Citation(value, time);
			} else {
				savable = new SearchFormData(key, value);
			}
		} catch (Exception e) {
			Log.e("ub", "saved medline item not readable: " + e.toString());
		}
		return savable;
	}

	public synchronized MedlineDBSavable find(FavoriteAction type, String key, boolean fav) {
		MedlineDBSavable savable = null;
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			Cursor c = db.query("SAVED_TABLE", COLUMNS, "type=? and key=? and fav=?", new String[]{type.name(), key, fav ? "1" : "0"}, null, null, null);
			if (c.moveToNext())
				savable = fromCursor(c);
			c.close();
			db.close();
		}
		return savable;
	}

	private void insert(MedlineDBSavable savable, boolean fav) {
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			String fl = fav ? "1" : "0";
			db.delete("SAVED_TABLE", "type=? and key=? and fav=?", new String[]{savable.getType().name(), savable.getKey(), fl});
			ContentValues cv = new ContentValues();
			cv.put("type", savable.getType().name());
			cv.put("key", savable.getKey());
			cv.put("value", savable.serialize());
			cv.put("time", savable.getTimestamp());
			cv.put("rank", savable.getRank());
			cv.put("fav", fl);
			db.insert("SAVED_TABLE", null, cv);
			db.close();
		}
	}

	/**
	 * saves the item (replacing the same one) as of now; a new favorite is synced
	 */
	public synchronized void save(MedlineDBSavable savable, boolean fav) {
		savable.setTimestamp(System.currentTimeMillis());
		insert(savable, fav);
		if (fav)
			FavoritesSync.getInstance(context).startAsync(null);
	}

	public void addCitation(Citation citation, boolean fav) {
		save(citation, fav);
	}

	/**
	 * saves a citation with the given time (millis); sync tells whether to sync it with the server
	 */
	public synchronized void addFavorite(Citation citation, boolean fav, String timeMillis, boolean sync) {
		citation.setTimestamp(Long.parseLong(timeMillis));
		insert(citation, fav);
		if (sync)
			FavoritesSync.getInstance(context).startAsync(null);
	}

	public void remove(FavoriteAction type, String key, boolean fav) {
		removeFavorite(type, key, fav, true);
	}

	/**
	 * removes the item; a removed favorite citation is remembered for the sync when sync is set
	 */
	public synchronized void removeFavorite(FavoriteAction type, String key, boolean fav, boolean sync) {
		MedlineDBSavable removed = (sync && fav && type == FavoriteAction.citation) ? find(type, key, fav) : null;
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			db.delete("SAVED_TABLE", "type=? and key=? and fav=?", new String[]{type.name(), key, fav ? "1" : "0"});
			db.close();
		}
		if (removed != null)
			UnfavoritedStore.getInstance(context).addSavable(removed);
	}

	private synchronized boolean exists(String where, String[] args) {
		boolean found = false;
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			Cursor c = db.query("SAVED_TABLE", COLUMNS, where, args, null, null, null);
			found = c.moveToNext();
			c.close();
			db.close();
		}
		return found;
	}

	public boolean contains(String key, boolean fav) {
		return exists("key=? and fav=?", new String[]{key, fav ? "1" : "0"});
	}

	public boolean isFavorite(String pmid, boolean fav) {
		return exists("type=? and key=? and fav=?", new String[]{FavoriteAction.citation.name(), pmid, fav ? "1" : "0"});
	}

	/**
	 * loads the searches and citations saved since the given time, newest first (search forms are not listed)
	 */
	public synchronized void loadFavorites(Vector items, boolean fav, long since) {
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			Cursor c = db.query("SAVED_TABLE", COLUMNS, "fav=? and time>=? and type<>?",
					new String[]{fav ? "1" : "0", "" + since, FavoriteAction.search_form.name()}, null, null, "time DESC");
			while (c.moveToNext()) {
				MedlineDBSavable savable = fromCursor(c);
				if (savable != null)
					items.add(savable);
			}
			c.close();
			db.close();
		}
	}

	public void load(Vector items, boolean fav) {
		loadFavorites(items, fav, 0);
	}

	public void load(Vector items, boolean fav, Comparator comparator) {
		load(items, fav);
		Collections.sort(items, comparator);
	}

	public int getCount(boolean fav) {
		Vector items = new Vector();
		load(items, fav);
		return items.size();
	}
}
