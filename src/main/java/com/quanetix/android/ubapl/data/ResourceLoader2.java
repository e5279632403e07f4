package com.quanetix.android.ubapl.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the resources that ResourceSyncer wrote to res.db.
 */
public class ResourceLoader2 {
  private static ResourceLoader2 instance = null;

  private Context context;
  private HashMap cache = new HashMap();        // entries by id
  private HashMap externalDbs = new HashMap();  // loaders of external dbs, by db name

  private ResourceLoader2(Context context) {
    this.context = context.getApplicationContext();
  }

  public static ResourceLoader2 getInstance(Context context) {
    if (instance == null)
      instance = new ResourceLoader2(context);
    return instance;
  }

  private SQLiteDatabase openResourceDb(int flags) {
    return SQLiteDatabase.openDatabase(UBActivity.getBaseDataDir(context) + "res.db", null, flags);
  }

  /** Adds the rows matching selection to list, by id; loads their data if asked. */
  private void query(Context ct, String selection, String[] args, String limit, ArrayList list, boolean loadData) {
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = openResourceDb(SQLiteDatabase.OPEN_READONLY);
      cursor = db.query("resources", null, selection, args, null, null, ResourceColumn.id.name(), limit);
      while (cursor.moveToNext())
        list.add(readEntry(ct, cursor, loadData));
    } catch (SQLiteException e) {
      Log.i("ub", "ResourceLoader2: " + e);
    } finally {
      if (cursor != null)
        cursor.close();
      if (db != null)
        db.close();
    }
  }

  /** Reads a row; its data comes from the blob, or from its external db when dbname is set. */
  private ContentEntry readEntry(Context ct, Cursor cursor, boolean loadData) {
    String dbname = cursor.getString(cursor.getColumnIndex(ResourceColumn.dbname.name()));
    ContentEntry entry = new ContentEntry(
        "" + cursor.getInt(cursor.getColumnIndex(ResourceColumn.id.name())),
        cursor.getString(cursor.getColumnIndex(ResourceColumn.type.name())),
        "" + cursor.getInt(cursor.getColumnIndex(ResourceColumn.version.name())),
        cursor.getString(cursor.getColumnIndex(ResourceColumn.extra.name())),
        dbname,
        cursor.getInt(cursor.getColumnIndex(ResourceColumn.filepos.name())),
        cursor.getInt(cursor.getColumnIndex(ResourceColumn.blobsize.name())));
    if (loadData) {
      String defaultDir = ct.getString(R.string.app_name);
      if (dbname != null) {
        ResourceLoader reader = (ResourceLoader) externalDbs.get(dbname);
        if (reader == null) {
          reader = new ResourceLoader(dbname);
          externalDbs.put(dbname, reader);
        }
        reader.loadRecord(ct, entry, defaultDir, AppSettings.getCreatorId(ct));
      } else {
        entry.setData(ct, cursor.getBlob(cursor.getColumnIndex(ResourceColumn.blob.name())), defaultDir);
      }
    }
    return entry;
  }

  private ContentEntry first(Context ct, String selection, String[] args) {
    ArrayList list = new ArrayList();
    query(ct, selection, args, "1", list, true);
    return list.isEmpty() ? null : (ContentEntry) list.get(0);
  }

  // a resource belongs to a book when its extra is the book's name: the first such row (by id) of the type
  public ContentEntry findEntry(Context ct, String name, String type) {
    return first(ct, "type=? and extra=?", new String[] {type, name});
  }

  public ContentEntry getEntry(Context ct, int id) {
    ContentEntry entry = (ContentEntry) cache.get(id);
    if (entry == null) {
      entry = first(ct, "id=?", new String[] {"" + id});
      if (entry != null)
        cache.put(id, entry);
    }
    return entry;
  }

  /** The first resource of the given type, or null. */
  public ContentEntry getResource(Context ct, String type) {
    return first(ct, "type=?", new String[] {type});
  }

  /** Adds the resources of the given type (of the named book, or of all when name is null) to list. */
  public void getEntries(Context ct, String type, String name, ArrayList list) {
    if (name == null)
      query(ct, "type=?", new String[] {type}, null, list, true);
    else
      query(ct, "type=? and extra=?", new String[] {type, name}, null, list, true);
  }

  public void load(Context ct, String type, ArrayList list, boolean loadData) {
    query(ct, "type=?", new String[] {type}, null, list, loadData);
  }

  public void clear() {
    cache.clear();
    externalDbs.clear();
  }

  /** Removes the resources, which were fetched for the previous customer key; the next sync fetches them again. */
  public void removeEncryptedResources() {
    SQLiteDatabase db = openResourceDb(SQLiteDatabase.OPEN_READWRITE);
    db.delete("resources", null, null);
    db.close();
    clear();
  }

  /** One line per resource: id, type, version, extra. */
  public ListAdapter getInfoAdapter(Activity activity) {
    ArrayList entries = new ArrayList();
    query(activity, null, null, null, entries, false);
    ArrayList<String> lines = new ArrayList<String>();
    for (Object o : entries) {
      ContentEntry entry = (ContentEntry) o;
      lines.add(entry.getId() + " " + entry.getType() + " " + entry.getVersion() + " " + entry.getExtra());
    }
    return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, lines);
  }
}
