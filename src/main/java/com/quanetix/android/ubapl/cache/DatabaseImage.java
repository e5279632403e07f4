/*
 * Copies one named image blob out of a synced SQLite database into the shared image folder, so the
 * inherited loaders can read it later; once the file exists, later constructions reuse it without
 * opening the database.
 */
package com.quanetix.android.ubapl.cache;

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

public class DatabaseImage extends CachedImage {
  
  public DatabaseImage (Context c, String dbId, String imgName) {

    DbEntry ve;
    File baseFileDir;
    File imgFile;

    // A non-numeric dbId throws NumberFormatException here, outside the try.
    int uniqueId = Integer.parseInt (dbId);
    String baseDirName = c.getString (R.string.base_data_dir);
    String creatorId = AppSettings.getCreatorId (c);

    ve = SqliteDbSyncer.findVersionEntry (uniqueId, baseDirName, creatorId);

    // With no version entry fileName stays null and nothing is written.
    if (ve != null) {
      SQLiteDatabase db = null;
      Cursor cur = null;
      try {
        // For example dbId "42" and imgName "map.png" give the file images/42-map.png.
        fileName = dbId + "-" + imgName;
        baseFileDir = c.getFilesDir ();
        imgFile = new File (baseFileDir, "images/" + fileName);
        if (!imgFile.exists ()) {
          db = SQLiteDatabase.openDatabase (
              UBActivity.buildStoragePath (baseDirName, creatorId) + ve.getDbFileName (),
              null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
          if (db == null) return;

          // Reads rows of table dt whose name equals imgName; only the first row's data blob is
          // used, and with no match no file is created.
          cur = db.query ( "dt", new String[]{"*"}, "name=?", new String[]{imgName}, null, null, null);
          cur.moveToFirst ();

          if (cur.getCount () > 0) {
            byte[] rawImage = cur.getBlob (cur.getColumnIndexOrThrow ("data"));

            // Creates the images folder if needed, since FileOutputStream does not create parent
            // directories.
            new File (baseFileDir, "images/").mkdirs ();
            FileOutputStream fos = new FileOutputStream (imgFile);
            fos.write (rawImage);
            fos.flush ();
            fos.close ();
          }
        }
      } catch (SQLiteException sqlx) {
        sqlx.printStackTrace ();
      } catch (FileNotFoundException fnf) {
        fnf.printStackTrace ();
      } catch (IOException io) {
        io.printStackTrace ();
      } catch (IllegalStateException ise) {
        ise.printStackTrace ();
      } finally {
        if (cur != null) cur.close ();
        if (db != null) db.close ();
      }
    }
  }
}
