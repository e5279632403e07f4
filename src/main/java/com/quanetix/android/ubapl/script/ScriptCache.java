package com.quanetix.android.ubapl.script;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.sync.SqliteDbSyncer;
import com.quanetix.android.ubapl.sync.DbEntry;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @purpose write scripts to files
 *
 */
public class ScriptCache {

	/**
	 * Files are named "<dbId>-<scriptName>", because script names repeat across databases.
	 */
	private String fileKey;
	private File baseDir;

	/**
	 * Builds a ScriptCache.
	 * @param context The Android context of the calling activity.
	 * @param dbId The id of the database holding the script.
	 * @param scriptName The name of the script.
	 */
	public ScriptCache(Context context, String dbId, String scriptName) {

		SQLiteDatabase f_db = null;
		Cursor curScript = null;
		// get right database filename
		int dbIdInt = Integer.parseInt(dbId);

		String baseDataDir = context.getString(R.string.base_data_dir);
		String creatorId = AppSettings.getCreatorId(context);

		// the filename of the script
		// different scripts can have the same name, so we must use a combination of
		// the database id and the name of the script.
		this.fileKey = dbId + "-" + scriptName;
		// the location to store it
		baseDir = context.getFilesDir(); // data/data/[packagename]/files/

		// When no entry is found, nothing is cached, but getScriptPath still returns the path.
		DbEntry versionEntry = SqliteDbSyncer.findVersionEntry(dbIdInt, baseDataDir, creatorId);

		// if can find database file name
		if (versionEntry != null) {
			try {
				// final location of the script
				File scriptFile = new File(this.baseDir, "js/" + this.fileKey);
	
				// if the file hasn't been cached
				if (!scriptFile.exists()) {
	
					f_db = SQLiteDatabase.openDatabase(UBActivity.buildStoragePath(baseDataDir, creatorId) + versionEntry.getDbFileName(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);

					if (f_db != null) {
						curScript = f_db.query("dt", new String[] {"*"}, "name=?", new String[] {scriptName}, null, null, null);
	
						// moveToFirst on an empty cursor is harmless, because getBlob is only
						// reached when the count is above 0.
						curScript.moveToFirst();
						// found the script
						// write it as a file in the cache
						if (curScript.getCount() > 0) {
							// data as byte array
							byte[] scriptbuffer = curScript.getBlob(curScript.getColumnIndexOrThrow("data"));
							// make directories in the path leading up to the file
							// does not throw exceptions if the path already exists
							new File(this.baseDir, "js/").mkdirs();
							// Any I/O failure from here on is handled below by deleting the file.
							FileOutputStream fos = new FileOutputStream(scriptFile);
							fos.write(scriptbuffer);
							fos.flush();
							fos.close();
						}
					}
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				new File(this.baseDir, "js/" + this.fileKey).delete();	// a part written is cached again next time
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// close everything
				if (curScript != null)
					curScript.close();
				if (f_db != null)
					f_db.close();
			}
		}
	}

	/**
	 * Convenience method.
	 * @param code A script identifier.
	 * @return The colon-separated tokens of the identifier.
	 */
	public static String[] split(String code) {
		// get the id of the database and the id of the script
		// format of a "dt" = db_id:script_id
		return code.split(":");
	}

	/**
	 * Static method for removing all cached scripts for the app.
	 * Cached scripts will get re-cached on an "as-needed" basis.
	 * @param context The Android context of the calling activity.
	 */
	public static void clearScripts(Context context) {
		// data/data/[packagename]/files/
		File baseDir = context.getFilesDir();
		// recursively delete the js directory and its contents
		UBActivity.deleteDir(new File(baseDir, "js/"));
	}

	/**
	 * Gets the full path to the cached script file.
	 * @return data/data/[package name]/files/js/[filename]
	 */
	public String getScriptPath() {
		// Same location the constructor writes to. The file may not exist if no script was found.
		return this.baseDir.getPath() + "/js/" + this.fileKey;
	}

}
