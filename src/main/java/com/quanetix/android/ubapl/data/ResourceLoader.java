/*
 * Reads records of one named database, called baseName, from local storage, caching each record's
 * bytes by its index. It can also download that database, check whether it exists, delete it, and
 * list all of its records as ContentEntry objects. Files are located under base_data_dir through
 * UBActivity.buildStoragePath.
 */
package com.quanetix.android.ubapl.data;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.sync.SyncProgressReporter;
import com.quanetix.android.ubapl.sync.SyncTransaction;
import com.quanetix.android.ubapl.utility.PdbDatabase;
import com.quanetix.android.ubapl.utility.PdbRecord;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Vector;

public class ResourceLoader {
  /**
   * Maps a record index to the first ContentEntry loaded for it; later loads of the same index
   * copy that entry's bytes.
   */
  private HashMap cache = new HashMap();     // caching mechanism
  private String baseName;                   // base name of the database
 
  public ResourceLoader(String _baseName) {
    baseName = _baseName;
  }

  /**
   * Always returns true, because rv is never changed; read problems are left to
   * PdbDatabase.readSlice.
   */
  public boolean loadRecord(Context ct,ContentEntry ce, String basedir, String filename) {
    boolean rv = true;
    
    int index = ce.getIndex();
    int size;    
    String path;
    
    if (cache.containsKey(index)) {
      ContentEntry sce = (ContentEntry)cache.get(index);
      // Cache hit: the file is not read again, and the caller's entry receives the cached bytes.
      ce.setData(ct, sce.getBytes(),basedir);
    } else {
      byte[] idb;
      
      path = UBActivity.buildStoragePath(ct.getString(R.string.base_data_dir), filename);
      size = ce.getSize();
      // The buffer is exactly the entry's size, and it is filled from the entry's offset in the
      // file.
      idb = new byte[size];
      PdbDatabase.readSlice(path, filename, baseName, ce.getOffset(), idb, size);
      ce.setData(ct, idb,basedir);
      
      cache.put(index,ce);
    }
    
    return (rv);
  }

  /**
   * Download from an update file data for this one record
   * @param reporter receives progress and error hints
   * @param baseUrl
   * @param profileId
   * @param accountName
   */
  public boolean downloadRecord(Context ct,SyncProgressReporter reporter,String baseUrl,
      String profileId,
      String accountName) {
    boolean rv = true;
    String date_str;
    String prefix_str;

    SyncTransaction transact = new SyncTransaction();

    // baseName must contain an underscore after at least one character; "abc_xyz" is split into
    // the prefix "abc" and the suffix "xyz", while "_abc" and "abc" are rejected.
    int index = baseName.indexOf('_');
    if (index > 0) {
      date_str = baseName.substring(index + 1,baseName.length());
      prefix_str = baseName.substring(0,index);

      rv = transact.download(reporter,ct.getString(R.string.base_data_dir),baseUrl,profileId,
          baseName,prefix_str,date_str,
          accountName,ct.getString(R.string.downloading_image_db),
              true);
    } else {
      // On a bad name, the reporter gets a hint and the method returns false without starting a
      // download.
      reporter.showHint(baseName + " incorrect should have _",true);
      rv = false;
    }

    return (rv);
  }

  public void removeData(String dirPath,String indexName) {
    String path;

    path = UBActivity.buildStoragePath(dirPath,indexName);
    PdbDatabase.deleteDatabase(path,indexName,baseName,true);
  }

  public boolean hasData(String dirPath,String indexName) {
    String path;

    path = UBActivity.buildStoragePath(dirPath,indexName);
    // The database name checked is baseName, an underscore, then indexName.
    return (PdbDatabase.exists(path,baseName + '_' + indexName));
  }

  public Vector listRecords(Context ct, String indexName) {
    Vector records;
    PdbDatabase db;
    String appName = ct.getPackageName();
    String dirstr = UBActivity.buildStoragePath(ct.getString(R.string.base_data_dir), indexName);
    String fname;
    ContentEntry ce;
    int recordCount,index;
    PdbRecord rec;
    byte[] data;
   
    // The file name follows the same baseName_indexName pattern that hasData checks.
    fname = this.baseName + "_" + indexName; 
    db = new PdbDatabase(fname,dirstr,indexName,false,255,appName);
    records = new Vector();

    if (db.isValid()) {
      recordCount = db.getRecordCount();

      index = 0x00;
      // index advances only after a record is added, and any exception ends the loop, so the
      // vector holds the records read before the first failure.
      while (index < recordCount) {
        rec = db.getRecord(index);
        try {
          data = rec.getData();
          ce = new ContentEntry(data, rec.getSize(), rec.getOffset(), rec.getIndex(),
              false, baseName);
          records.add(ce);
          index++;
        } catch (NullPointerException ex) {
          Log.e("ub","getResRecs null pointer: " + ex.toString());
          break;
        } catch (NoSuchElementException ex2) {
          Log.e("ub","getResRecs: " + ex2.toString());
          break;
        } catch (Exception ex3) {
          Log.e("ub","getResRecs: " + ex3.toString());
          break;
        }
      }
    } else {
      // An invalid database is deleted, and an empty vector is returned.
      removeData(ct.getString(R.string.base_data_dir), indexName);
      records = new Vector();
    }

    return (records);
  }
}
