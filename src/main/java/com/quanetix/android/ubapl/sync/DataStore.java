package com.quanetix.android.ubapl.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The categories (books) and journals of a profile, and the ones synced before: cats.db
 * (app database) table cats(name, code, version, type), one row per category on the device.
 * Type 0 is a journal category (its journals' headers in z_<name>_<creatorId>.pdb, one
 * J<dataId>_<creatorId>.pdb per journal); other types are books (i_ and z_ files).
 */
public class DataStore {
    private Context context;
    private String dataDir;
    private String creatorId;
    private String packageName;
    private String path;
    private Vector categories = new Vector();   // CategorySync, in profile order
    private Vector pending = new Vector();      // the categories to download

    public DataStore(Context context, String dataDir, String creatorId, String packageName) {
        this.context = context;
        this.dataDir = dataDir;
        this.creatorId = creatorId;
        this.packageName = packageName;
        path = UBActivity.buildStoragePath(dataDir, creatorId);
        new File(path).mkdirs();
    }

    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("cats.db", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS cats (name TEXT PRIMARY KEY, code INTEGER, version INTEGER, type INTEGER);");
        } catch (Exception e) {
            Log.e("sync", "cats.db: " + e);
        }
        return db;
    }

    /** @return true if the data directory and the category db are there */
    public boolean isReady() {
        SQLiteDatabase db = openDatabase();
        if (db == null)
            return false;
        db.close();
        return new File(path).isDirectory();
    }

    public int getStepCount() {
        return pending.size();
    }

    /** a category line of the profile: name|code|total|version|type */
    public void addCategory(String name, int code, int version, int type) {
        categories.add(new CategorySync(name, version, code, type, packageName, dataDir, creatorId));
    }

    private CategorySync findCategory(String name) {
        for (int i = 0; i < categories.size(); i++) {
            CategorySync category = (CategorySync) categories.get(i);
            if (category.getName().equals(name))
                return category;
        }
        return null;
    }

    /** adds the journal to the category it names, making a journal category if it is not listed */
    public void addJournal(SyncJournal journal) {
        CategorySync category = findCategory(journal.getCategory());
        if (category == null) {
            category = new CategorySync(journal.getCategory(), packageName, dataDir, creatorId);
            categories.add(category);
        }
        category.addJournal(journal);
    }

    /** picks the categories that changed since the last sync, or whose files are missing */
    public void onJournalsLoaded() {
        Hashtable oldVersions = new Hashtable();
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            Cursor cursor = db.query("cats", new String[]{"name", "version"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                oldVersions.put(cursor.getString(0), Integer.valueOf(cursor.getInt(1)));
            }
            cursor.close();
            db.close();
        }
        for (int i = 0; i < categories.size(); i++) {
            CategorySync category = (CategorySync) categories.get(i);
            Integer old = (Integer) oldVersions.get(category.getName());
            int oldVersion = old == null ? -1 : old.intValue();
            boolean needUpdate;
            if (category.getType() == 0)
                needUpdate = category.checkForUpdate(oldVersion);
            else
                needUpdate = oldVersion != category.getVersion() || !category.hasJournalFile();
            if (needUpdate)
                pending.add(category);
        }
    }

    /**
     * downloads the changed categories from url and removes the ones no longer in the profile.
     * @return true if all downloads succeeded
     */
    public boolean sync(SyncProgressReporter spr, String url, String ck) {
        boolean success = true;
        for (int i = 0; i < pending.size(); i++) {
            if (spr != null && spr.isCancelRequested())
                return false;
            CategorySync category = (CategorySync) pending.get(i);
            if (spr != null) {
                spr.nextStep();
                spr.setText(category.getName());
            }
            if (category.sync(creatorId, spr, url, ck)) {
                ContentValues values = new ContentValues();
                values.put("name", category.getName());
                values.put("code", category.getCategoryCode());
                values.put("version", category.getVersion());
                values.put("type", category.getType());
                SQLiteDatabase db = openDatabase();
                db.replace("cats", null, values);
                db.close();
            } else {
                success = false;
            }
        }

        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query("cats", new String[]{"name", "type"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            if (findCategory(name) == null) {
                if (cursor.getInt(1) == 0)
                    new CategorySync(name, packageName, dataDir, creatorId).removeAll();
                else
                    CategorySync.deleteJournal(path, creatorId, name);
                db.delete("cats", "name=?", new String[]{name});
            }
        }
        cursor.close();
        db.close();
        return success;
    }
}
