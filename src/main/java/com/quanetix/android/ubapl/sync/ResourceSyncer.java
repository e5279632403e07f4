package com.quanetix.android.ubapl.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceColumn;
import com.quanetix.android.ubapl.data.ResourceLoader;
import com.quanetix.android.ubapl.utility.NetHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * provides the functionality for downloading and managing the resources
 */
public class ResourceSyncer {
    private ContextWrapper context;
    private File dbFile = null; // points to the res.db file
    private HashMap externalDbs = new HashMap(); // keeps the loaders of externally linked dbs, by db name
    private String baseUrl;
    private String profileId;
    private String baseDir;
    private String accountName;
    private String platform;
    private boolean isTablet;

	/**
	 * Creates the syncer and makes sure the resource db exists.
	 * 
	 * @param context the context
	 * @param baseDir the base data directory that everything is under
	 * @param baseUrl the base url that everything comes from
	 * @param profileId the profile id
	 * @param accountName the handle of the user being synced
     * @param platform the platform sent with requests
	 * @param isTablet specifies whether it's a tablet
	 */
	public ResourceSyncer(ContextWrapper context, String baseDir, String baseUrl, String profileId, String accountName, String platform, boolean isTablet) {
		// x becomes 1 only when mkdirs fails. In that case dbFile stays null and no table is
		// created.
		int x = 0;
		this.context = context;
		this.baseUrl = baseUrl;
		this.profileId = profileId;
		this.baseDir = baseDir;
		this.accountName = accountName;
        this.platform = platform;
        this.isTablet = isTablet;

		// make sure device storage directory is there
		String path = UBActivity.buildStoragePath(baseDir, accountName);
		File folder = new File(path);
		if (!folder.exists())
			x = folder.mkdirs() ? 0 : 1;
		if (x == 0) {
			// The storage path is joined with no separator, so it must already end in one for
			// res.db to land inside the folder.
			dbFile = new File(path + "res.db");
			// The table is only created when the file is new, so an existing res.db must already
			// hold it.
			if (!dbFile.exists()) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				// make the new db
				db.execSQL("CREATE TABLE IF NOT EXISTS  resources ("
						+ ResourceColumn.id.name() + " INTEGER, "
						+ ResourceColumn.type.name()+ " STRING, "
						+ ResourceColumn.version.name()+ " INTEGER, "
                        + ResourceColumn.extra.name() + " STRING, "
                        + ResourceColumn.blob.name() + " BLOB, "
                        + ResourceColumn.dbname.name() + " STRING, "
                        + ResourceColumn.filepos.name() + " INTEGER, "
                        + ResourceColumn.blobsize.name() + " INTEGER)");
				db.close();
			}
		}
	}

    /** Returns a query result of resources in the database, or null. */
    private Cursor queryResources(SQLiteDatabase db, String[] columns, String selection) {
        // The result is null when the query throws. An NPE is logged, but an SQLiteException is
        // not.
        Cursor cursor = null;
        try {
            cursor = db.query("resources", columns, selection, null, null, null, null);
        } catch (NullPointerException npe) {
            Log.e("ub","DB query " + npe.toString());
        } catch (SQLiteException sqle) {}
        return cursor;
    }

    /** Reads a resource record from the cursor.  Optionally loads the data associated with the resource,
     * either from its external db or from the stored blob. */
    private ContentEntry readResource(Cursor cursor, boolean loadData, String defaultDir) {
        // getColumnIndex returns -1 for a column that isn't in the cursor, so the cursor must have
        // been queried with all columns.
        int id = cursor.getInt(cursor.getColumnIndex(ResourceColumn.id.name()));
        String type = cursor.getString(cursor.getColumnIndex(ResourceColumn.type.name()));
        int version = cursor.getInt(cursor.getColumnIndex(ResourceColumn.version.name()));
        String extra = cursor.getString(cursor.getColumnIndex(ResourceColumn.extra.name()));
        String dbname = cursor.getString(cursor.getColumnIndex(ResourceColumn.dbname.name()));
        int filepos = cursor.getInt(cursor.getColumnIndex(ResourceColumn.filepos.name()));
        int blobsize = cursor.getInt(cursor.getColumnIndex(ResourceColumn.blobsize.name()));
        ContentEntry cEntry = new ContentEntry("" + id, type, "" + version, extra, dbname, filepos, blobsize);
        if (loadData) {
            // A non-null dbname marks a row written from an external db listing, saved with no
            // blob. Top-level rows from the resource list have a null dbname and carry their own
            // blob.
            if (dbname != null) {
                // read in from the external db
                ResourceLoader reader = null;
                // One loader is kept per external db name and reused for the rest of this syncer's
                // life.
                if (externalDbs.containsKey(dbname))
                    reader = (ResourceLoader) externalDbs.get(dbname);
                else {
                    reader = new ResourceLoader(dbname);
                    externalDbs.put(dbname, reader);
                }
                reader.loadRecord(context, cEntry, defaultDir, accountName);
            } else {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(ResourceColumn.blob.name()));
                cEntry.setData(context, blob, defaultDir);
            }
        }
        return cEntry;
    }

    /** Saves a resource to the db.  The blob should be null if the data is being written to external files. */
    private void saveResource(SQLiteDatabase db, int id, ContentEntry cEntry, byte[] blob, int blobsize) {
        // Only the first blobsize bytes are kept, because the caller's buffer is a fixed
        // 64000-byte array. For example, 1200 bytes read stores a 1200-byte blob. blobsize must
        // not exceed blob.length.
        byte[] cpyBlob = null;
        if (blob != null) {
            cpyBlob = new byte[blobsize];
            System.arraycopy(blob, 0, cpyBlob, 0, blobsize);
        }
        ContentValues values = new ContentValues();
        values.put(ResourceColumn.id.name(), id);
        values.put(ResourceColumn.type.name(), cEntry.getType());
        // The version must parse as an int. downloadResources catches the NumberFormatException
        // only around the main record's save, not in the loop over linked records.
        values.put(ResourceColumn.version.name(), Integer.parseInt(cEntry.getVersion()));
        values.put(ResourceColumn.extra.name(), cEntry.getExtra());
        values.put(ResourceColumn.blob.name(), cpyBlob)   ;            
        values.put(ResourceColumn.dbname.name(), cEntry.getDbName())   ;            
        values.put(ResourceColumn.filepos.name(), cEntry.getFilePos())   ;            
        values.put(ResourceColumn.blobsize.name(), cEntry.getBlobSize())   ;            
        String where = ResourceColumn.id.name()+"=" + id;
        boolean result = true;
        // The table has no unique key on id, so the existence check decides between update and
        // insert. Inserting alone would add a second row for the same id.
        Cursor cur = queryResources(db, new String[] {"*"}, where);
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            // record exists, so update it
            db.update("resources", values, where, null);
        } else
            result = false;
        cur.close();
        if (!result)
            db.insert ("resources", null, values);
    }

    /** Downloads resources specified in the provided hash.
     *
     * @param context      context that has the preferences info
     * @param progress     progress reporter
     * @param resources     map of ContentEntry items to download
     * @param       defaultDir  the default directory label
     * @return true if successful, false otherwise
     */
    private boolean downloadResources(Context context, SyncProgressReporter progress, HashMap resources, String defaultDir) {

        // download the component resources
        if (progress != null) {
            progress.setProgress(0, 100);
            progress.setText(context.getString(R.string.updating_components));
        }
        Integer[] keys = new Integer[resources.size()];
        resources.keySet().toArray(keys);
        int currentItem = 0;
        int blobPart2Size = 64000;
        String taskLabel = context.getString(R.string.updating_component);
        String writeLabel = context.getString(R.string.writing_component);
        int percentComplete = -1, lastPercentComplete = percentComplete;
        SQLiteDatabase db = openResourceDb();
        for (Integer key : keys) {
            if (progress != null && progress.isCancelRequested()) {
                db.close();
                return false;
            }
            ContentEntry cEntry = (ContentEntry) resources.get(key);
            String resourceUrl = buildResourceUrl("" + key);
            byte[] buffer = new byte[blobPart2Size];
            boolean success = true;
            int bytesRead = 0;
            int retries = 0;
            int retryLimit = 2;
            // Up to two attempts are made; a read of 0 bytes counts as a failure. An item that is
            // still empty is skipped without ending the sync or changing the return value.
            while (retries < retryLimit && bytesRead == 0) {
                bytesRead = NetHelper.readBinaryUrl(resourceUrl, buffer, 0, blobPart2Size, progress);
                retries ++;
            }
            if (bytesRead == 0) { // don't save it into the db
                success = false;
            } else {
                // first see if it's an external db file
                if (cEntry.getType().equals("EXR")) {
                    String extraInfo = cEntry.getExtra();
                    ResourceLoader sqlHelper = new ResourceLoader(extraInfo);
                    success = sqlHelper.downloadRecord(this.context, progress, baseUrl, profileId, accountName);
                    if (success) {
                        int recCount = 0, counter = 1;
                        Vector newRecords = sqlHelper.listRecords(this.context, accountName);
                        boolean cancelled = false;
                        recCount = newRecords.size();
                        for (Iterator it = newRecords.iterator() ; (it.hasNext() && !cancelled); ) {
                            ContentEntry newEntry = (ContentEntry) it.next();
                            if (progress != null) {
                                progress.setText(writeLabel + " " + (counter++) + " of " + recCount);
                            }
                            // Linked records get no blob. Their data is later read through the
                            // external db named by their dbname.
                            saveResource(db, newEntry.getId(), newEntry, null, 0);
                            if (progress != null && progress.isCancelRequested())
                                cancelled = true;
                        }
                        // if cancelled, remove the external db's own record
                        if (cancelled) {
                            success = false;
                            db.execSQL("DELETE FROM resources"
                                    + " WHERE " + ResourceColumn.id.name()+ "=" + cEntry.getId());
                        }
                    }
                }
            }
            // The finally block advances progress even when the save throws.
            try {
                if (success) {
                    // save the record in the local database
                    try {
                        saveResource(db, key.intValue(), cEntry, buffer, bytesRead);
                    } catch (NumberFormatException nfe) {}
                }
            } finally {
                if (progress != null) {
                    currentItem++;
                    // Progress shows the share done before this item, using integer division. With
                    // 4 items, after the 2nd it shows 100*1/4 = 25.
                    int currProgress = 100 * (currentItem - 1) / resources.size();
                    if (currProgress != lastPercentComplete)
                        lastPercentComplete = currProgress;
                    progress.setProgress(currProgress, 100);
                    progress.setText(taskLabel + " " + currentItem + " of " + resources.size());
                }
            }
        } // next item in the list
        db.close();
        return true;
    }

    /** Fetches the list of resources to sync.
     *
     * @param progress      progress reporter
     * @param resources     hashtable for accepting the list of resources
     * @return true if successful, false otherwise
     */
    private boolean fetchResourceList(SyncProgressReporter progress, HashMap resources) {
        boolean success = false;
        String baseURL = buildResourceUrl(null);
        // Any literal pipe coming from the settings is percent-encoded. The su separator is
        // already written as %7C.
        baseURL = baseURL.replace("|", "%7C");
        Log.i("sync", "res url: " +  baseURL);
        String lineArray = NetHelper.readUrl(progress, baseURL).trim();
        StringTokenizer st = new StringTokenizer(lineArray, "\n");
        String response = st.hasMoreTokens() ? st.nextToken() : "";  // store the response
        // Only an "OK" first line, in any case, is accepted. The second line is a header and is
        // skipped.
        if ( response.compareToIgnoreCase("OK") == 0) {
            // can assume it was successful and has item definitions in it
            if (st.hasMoreTokens())
                st.nextToken();

            String sCat;

            while (st.hasMoreTokens()) {
                try {
                    // line format is:
                    // id|type|version|extra
                    String s = st.nextToken();
                    if (s.length() < 3)
                        continue;       // skip blank lines
                    StringTokenizer stl = new StringTokenizer(s, "|");
                    // StringTokenizer skips empty fields, so "5||2|x" yields id 5, type 2, version
                    // x and then throws for the extra. The line is logged and skipped.
                    sCat = stl.nextToken();  // id
                    String resType = stl.nextToken();
                    String version = stl.nextToken();
                    String resExtra = stl.nextToken();
                    try {
                        // Keys must be Integer, because removeStaleResources looks them up with an
                        // autoboxed int id. A repeated id replaces the earlier line's entry.
                        resources.put(Integer.parseInt(sCat), new ContentEntry(sCat, resType, version, resExtra, null, 0, 0));
                    } catch (NumberFormatException nfe) {
                        Log.e("ubsync",  "ResourceDB.getRIDsFromWeb, rid: " + sCat + ", nfe: " + nfe);
                    }
                } catch (NoSuchElementException nsee) { Log.e("sync", "getRIDsFromWeb: " + nsee); }
            } // next line

            // This returns true even when every line was malformed or the list is empty. An empty
            // list then makes removeStaleResources delete every stored top-level record.
            success = true;
        }

        return success;
    }

    /** Removes resources from the db that are no longer needed.  Items are removed if they're no longer
     * in the list, or if they're external dbs that have changed or lost their data.  Additionally,
     * external db records whose linked records are missing are removed.
     *
     * @param resourceList    the list of active resources
     */
    private boolean removeStaleResources(HashMap resourceList) {
        try {
            SQLiteDatabase db = openResourceDb();
            // Only top-level rows are examined here. Rows linked from an external db are kept or
            // dropped through their EXR owner.
            Cursor cursor = queryResources(db, new String[] {"*"}, ResourceColumn.dbname.name() + " is null");
            cursor.moveToFirst();
            int total = cursor.getCount();
            Vector deleterecs = new Vector();
            Vector externalRecs = new Vector();
            for (int cc = 0; cc < total; cc++) {
                ContentEntry cEntry = readResource(cursor, false, profileId);
                int key = cEntry.getId();
                ContentEntry listItem = (ContentEntry) resourceList.get(key);
                if (listItem == null) {
                    deleterecs.add(cEntry);
                    if (cEntry.getType().equals("EXR"))
                        new ResourceLoader(cEntry.getExtra()).removeData(baseDir, accountName);
                } else {
                    // same resource
                    if (cEntry.getType().equals("EXR")) {
                        // external db, so may need to remove the resources associated with the old version
                        String extraInfo = cEntry.getExtra();
                        ResourceLoader sqlHelper = new ResourceLoader(extraInfo);
                        // An EXR whose data is gone or whose version changed is dropped with its
                        // data but stays in resourceList, so downloadResources fetches it again.
                        if (!sqlHelper.hasData(baseDir, accountName) || !cEntry.getVersion().equals(listItem.getVersion())) {
                            deleterecs.add(cEntry);
                            sqlHelper.removeData(baseDir, accountName);
                        } else
                            externalRecs.add(cEntry);
                    } else {
                        String cursorVer = cEntry.getVersion();
                        String listVer = listItem.getVersion();
                        // A matching version is taken out of the download list. A changed version
                        // stays in it, and saveResource later overwrites the row instead of it
                        // being deleted here.
                        if (cursorVer.equals(listVer))
                            resourceList.remove(key);    // it's current
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();

            // now, prune out records with already-deleted external files
            for (Iterator it = externalRecs.iterator()  ; it.hasNext() ;  ) {
                ContentEntry cEntry = (ContentEntry) it.next();
                Cursor cur = queryResources(db, new String[] {"*"},
                        ResourceColumn.dbname.name() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cEntry.getExtra())));
                cur.moveToFirst();
                // An EXR with data on disk but no linked rows counts as stale: its data and record
                // are removed, and it stays listed for download.
                if (cur.getCount() > 0) {
                    // files exist, so don't need to be re-downloaded or removed
                    resourceList.remove(cEntry.getId());
                } else {    // files don't exist still so remove
                    deleterecs.add(cEntry);
                    ResourceLoader s = new ResourceLoader(cEntry.getExtra());
                    s.removeData(baseDir, accountName);
                }
                cur.close();
            }
            // now, remove records that are out of date
            for (Iterator it = deleterecs.iterator()  ; it.hasNext() ;  ) {
                ContentEntry cEntry = (ContentEntry) it.next();
                // An EXR's linked rows are deleted by dbname before its own row is deleted by id.
                if (cEntry.getType().equals("EXR")) {
                    // remove the external records
                    db.execSQL("DELETE FROM resources"
                            + " WHERE " + ResourceColumn.dbname.name()+ "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cEntry.getExtra())));
                }
                db.execSQL("DELETE FROM resources"
                        + " WHERE " + ResourceColumn.id.name()+ "=" + cEntry.getId());
            }
            db.close();
        } catch (SQLiteException e) {
            Log.i("ub", "DB query " + e.toString());
        }

        // Whatever is left in resourceList at this point is exactly what downloadResources will
        // fetch.
        Collection toUpdateList = resourceList.values();
        Log.i("sync", "Resources to update: " + toUpdateList.size());
        for (Iterator it = toUpdateList.iterator(); it.hasNext() ; ) {
            ContentEntry cEntry = (ContentEntry) it.next();
            Log.i("sync", " " + cEntry.toString());
        }
        return true;
    }

    /** Creates a resource url from the syncer's settings, optionally for a single resource id. */
    private String buildResourceUrl(String rid) {
        // get user name and device id
        String userName = UBActivity.getUserName();
        String devId = UBActivity.getDeviceIdOrAndroidId(context);
        try {
            devId = URLEncoder.encode(devId, "UTF-8");
        } catch (UnsupportedEncodingException e) {}

        StringBuffer s = new StringBuffer(baseUrl);
        // add the command to the front of it
        s.append("cogniq");
        s.append("/update/resource");
        // specify the standard parameters
        s.append("?x=SD6");
        s.append("&id=").append(profileId);
        s.append("&p=").append(platform);
        s.append("&pl=").append(UBActivity.getPlatformCode(isTablet));
        s.append("&ver=6.4");
        s.append("&pv=").append(UBActivity.getBuildVersion(context));
        // Without a rid the URL requests the resource list; with one it requests a single
        // resource's data.
        if (rid != null && rid.length() > 0) {
            s.append("&rid=" + rid);
        }
        s.append("&su=").append(userName);
        // su joins the user name and device id with an encoded pipe, for example "&su=name%7Cdev".
        s.append("%7C").append(devId);
        return s.toString();
    }


    private SQLiteDatabase openResourceDb() {
        // OPEN_READWRITE does not create the file, so this relies on the constructor having made
        // res.db.
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }


	/**
     * Checks the web for a list of resources, removes stale resources from the
     * resource db and downloads the ones that need updating.
	 * 
	 * @param progress the progress reporter
	 * @return true if no problems occurred, false otherwise
	 */
	public boolean updateResources(SyncProgressReporter progress) {
		boolean success = true;
        HashMap listItems = new HashMap();
        String defaultDir = context.getString(R.string.app_name);

        // Step 1, get info from web
        success = fetchResourceList(progress, listItems)
        // Step 2, prune old resources
        && removeStaleResources(listItems)
        // Step 3, Download the resources
        && downloadResources(context, progress, listItems, defaultDir);

		return success;
	}
}
