package com.quanetix.android.ubapl.sync;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * provides the functionality for downloading and managing SQLiteDb components
 */
public class SqliteDbSyncer {
	/**
	 * pendingDbs is keyed by extra. It starts as the server list and is pruned to what needs
	 * downloading. It is never cleared, so it carries over between syncs on one instance.
	 */
	private Hashtable pendingDbs = new Hashtable();
	private String baseUrl;
	private String baseDir;
	private String profileId;
	private String accountName;

	public SqliteDbSyncer(String baseUrl, String baseDir, String profileId, String accountName) {
		this.baseUrl = baseUrl;
		this.baseDir = baseDir;
		this.profileId = profileId;
		this.accountName = accountName;
	}

	/** Fetches the list of available sqlitedb files from the server.
	 *
	 * @param progress the progress reporter
	 * @return true if successful, false otherwise
     */
	private boolean fetchDbInfo(SyncProgressReporter progress) {
		boolean success = false;
		String sqliteDbUrl = buildProfileUrl(baseUrl, profileId);
		Log.i("sync", "db url: " + sqliteDbUrl);
		// fetch the list of db info items from the web
		String response = NetHelper.readUrl(null, sqliteDbUrl);
		StringTokenizer st = null;
		String htmlArray = null;
		if (response != null) {
			htmlArray = response.trim();
			st = new StringTokenizer(htmlArray, "\n");
			if (st.hasMoreTokens())
				response = st.nextToken();
		} else
			response = null;
		if (response != null && response.compareToIgnoreCase("OK") == 0) {
			// skip the header line
			if (st.hasMoreTokens())
				st.nextToken();
			// read the list of items
			while (st.hasMoreTokens()) {
				// Cancelling here returns false with pendingDbs only partly filled.
				if (progress != null && progress.isCancelRequested()) {
					return false;
				}
				String type, id, version, extra, dbfileName;
				int titleSize = 0;
				try {
					String s = st.nextToken();
					if (s.length() < 3)
						continue;		// skip blank lines
					StringTokenizer stl = new StringTokenizer(s, "|");
					// There are six tokens in every item.
					// Item format is:
					//
					// <type>|<id>|<version>|<extra>|<filename>|<size><LF>
					type = stl.nextToken();
					// The field order differs from the resource list: type comes before id.
					id = stl.nextToken();
					version = stl.nextToken();
					extra = stl.nextToken();
					dbfileName = stl.nextToken();
					// A non-numeric size throws NumberFormatException, which is not caught here
					// and leaves sync by exception.
					titleSize = Integer.valueOf(stl.nextToken());
					// keyed by the item's extra value
					pendingDbs.put(extra, new DbEntry(id, version, type, extra, dbfileName, titleSize));
				} catch(NoSuchElementException nsee) { Log.e("sync", "SQliteDB: getInfoFromWeb: " + nsee); }
			} // next array line

			success = true;
		} else {
			Log.i("sync", "getting sqlitedb web data: " + (htmlArray == null ? "null" : htmlArray.substring(0, Math.min(30, htmlArray.length()))));
		}
		return success;
	}

	/** Examines existing dbs in the application directory, removes them if either they're not needed
	 * anymore or if they needs to be replaced with a new version.
	 *
	 * @param progress the progress reporter
	 * @return true if successful, false otherwise
     */
	private boolean pruneOldDbs(SyncProgressReporter progress) {
		// open the list of existing files into a vector
		String path = UBActivity.buildStoragePath(baseDir, accountName);
		VersionsDb file_vdb = new VersionsDb(path, "versions.db");
		ArrayList old_versions = file_vdb.getEntries();

		// delete entries that either don't exist in the new version list or
		// have been updated.
		for (int i = 0; i < old_versions.size(); i++) {
			if (progress != null && progress.isCancelRequested())
				return false;
			DbEntry oldVE = (DbEntry) old_versions.get(i);
			String old_extra = oldVE.getExtra();
			DbEntry newVE = (DbEntry) pendingDbs.get(old_extra);
			File dbFile = new File(path + File.separatorChar + old_extra+ ".db");
			if (newVE != null) {
				// file exists in web list
				// see if it's a new version
				if (!oldVE.isSameVersion(newVE) || !dbFile.exists()) {
					// replace the file, so remove the old entry and delete file (if it exists)
					file_vdb.removeEntry(oldVE);
					// The file is only deleted when its canonical path lies inside the storage
					// folder, so an extra such as "../x" deletes nothing outside it.
					if (dbFile.exists() && isInsideDir(path, dbFile))
						dbFile.delete();
				} else {
					// this db is legit - no updates.
					// remove the entry from the web list so we don't re-download one that we already have
					pendingDbs.remove(oldVE.getExtra());
				}
			} else {
				// doesn't exist in web list, so remove it and the file (if it exists)
				file_vdb.removeEntry(oldVE);
				if (dbFile.exists() && isInsideDir(path, dbFile))
					dbFile.delete();
			}
		}
		return true;
	}

	/** Returns true if the file resolves to a location inside the given directory. */
	private static boolean isInsideDir(String dir, File file) {
		try {
			String base = new File(dir).getCanonicalPath();
			// The trailing separator keeps "/data/a" from matching a file under "/data/ab".
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that can't be resolved is treated as outside the folder.
			return false;
		}
	}

	/** Returns the versions.db entry of the given cat, or null if there isn't exactly one. */
	public static DbEntry findVersionEntry(int catId, String baseDir, String accountName) {
		DbEntry result = null;
		String path = UBActivity.buildStoragePath(baseDir, accountName);
		File dataFile = new File(path + File.separatorChar + "versions.db");
		SQLiteDatabase dataBase = null;
		if (dataFile.exists()) {
			try {
				dataBase = SQLiteDatabase.openDatabase(
						dataFile. getPath(), null, SQLiteDatabase.OPEN_READONLY);
			} catch (SQLiteException ex){
			}

			if (dataBase != null) {
				try {
					// The cat id is compared as text against the extra column of rows typed 'cat'.
					Cursor curs = dataBase.rawQuery("SELECT * FROM versions where type='cat' and extra=?", new String[] {"" + catId});
					curs.moveToFirst();
					// Zero or several matching rows give null.
					if (curs.getCount() == 1)
						result = new DbEntry(curs);
					curs.close();
					dataBase.close();
				} catch (SQLException ex){
					Log.i("ub", ex.getMessage());
				} 
			}
		}
		return result;
	}

	/** Downloads the sqlite db files listed in pendingDbs into the system-specific directory. */
	private boolean downloadDbs(SyncProgressReporter progress) {
		// download sqlite dbs
		String path = UBActivity.buildStoragePath(baseDir, accountName);
		VersionsDb file_vdb = new VersionsDb(path, "versions.db");

		int counter = 0;
		int dbsToDownload = pendingDbs.keySet().size();
		Iterator iter = pendingDbs.keySet().iterator();
		if (progress != null) {
			progress.nextStep();
			progress.setProgress(0, 100);
		}
		String baseURL = baseUrl + "syncdb" + "/profile?key=" + profileId;
		while (iter.hasNext()) {
			if (progress != null && progress.isCancelRequested())
				return false;
			counter++;
			String label = "Updating database " + (counter) + " of " + dbsToDownload;
			String key = (String) iter.next();
			DbEntry curVE = (DbEntry) pendingDbs.get(key);
			// Entries whose extra resolves outside the storage folder are skipped, get no
			// versions.db entry and are never written.
			if (!isInsideDir(path, new File(path + key + ".db"))) {
				Log.i("sync", "skipping db with invalid name: " + key);
				continue;
			}
			// create the url to read from
			String sqliteUrl = baseURL
					+ "&type=" + curVE.getType()
					+ "&id=" + curVE.getID()
					+ "&ver=" + curVE.getVersion();
			Log.i("sync", "db url " + counter + ": " + sqliteUrl);
			FileOutputStream fout = null;
			// Only spaces are percent-encoded in this URL.
			sqliteUrl = sqliteUrl.replaceAll(" ", "%20");
			try {
				String filePath = path + key + ".db";
				try {
					// Opening the stream truncates any existing file. On failure the folder is
					// created and the open is tried once more.
					fout = new FileOutputStream(filePath);
				} catch (IOException ex) {
					// if it fails, make sure the directory exists, then
					// re-try getting the file
					File dirCheck = new File(path);
					dirCheck.mkdirs();
					File mediaFile = new File(filePath);
					mediaFile.createNewFile();
					fout = new FileOutputStream(filePath);
				}

				// One failed file stops the whole download with false. Files already written keep
				// their entries, and the partial file gets no entry, so it stays due for download.
				if (!NetHelper.readBinaryUrlToFile(fout, sqliteUrl, progress, label, true, false)) {
					fout.flush();
					fout.close();
					Log.i("sync", "loading sqlitedbs, probably reading url: " + sqliteUrl);
					return false;
				} else {
					Log.i("sync", "wrote db file: " + filePath + " from url: " + sqliteUrl);
					fout.flush();
					fout.close();
				}
			} catch (Exception e) {
				Log.i("sync", "loading sqlitedbs: " + e);
				if (fout != null) {
					try {
						fout.close();
					} catch (Exception ignored) {}
				}
				return false;
			}
			Log.i("jjj", "adding " + curVE.getDbFileName());
			// An entry is added only after its file is fully written, so versions.db never lists a
			// failed download.
			file_vdb.addEntry(curVE);
			if (progress != null) {
				// Progress counts whole dbs, for example 2 of 5.
				progress.setProgress(counter, dbsToDownload);
			}
		} // next item in list
		return true;
	}

	/** Returns the profile url for the profile id. */
	public static String buildProfileUrl(String baseUrl, String profileId) {

		StringBuffer s = new StringBuffer(baseUrl);
		// add the command to the front of it

		s.append("syncdb");
		s.append("/profile?key=").append(profileId);
		s.append("&type=nall");

		return s.toString();
	}

	/**
	 * Checks the web for a list of downloadable SQLite DBs, and downloads those
	 * that are necessary to replace or supplement items in the application resources
	 * directories, as well as adding entries into versions.db for the items
	 * that were downloaded.
	 *
	 * @param progress the progress reporter
	 * @return true if successful, false otherwise
     */
	public boolean sync(SyncProgressReporter progress) {
		boolean success = true;

		// Step 0, are we already cancelled?
		if (progress != null && progress.isCancelRequested()) {
			return false;
		}

		// Step 1, get info from web
		success = fetchDbInfo(progress)
		// Step 2, prune old db files
		&& pruneOldDbs(progress)
		// Step 3, Download the db files
		&& downloadDbs(progress);

		return success;
	}
}
