package com.quanetix.android.ubapl.cache;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResourceImage extends CachedImage {
	
	/**
	 * Writes size bytes from offset in the resource entry to images/name, only if that file is
	 * missing. An unknown resId throws NullPointerException. offset + size past the entry's bytes
	 * throws IndexOutOfBoundsException.
	 */
	public ResourceImage (Context c, String name, int resId, int size, int offset) throws IOException {
		try {
			fileName = name;
			File baseFileDir = c.getFilesDir ();
			File imgFile = new File (baseFileDir, "images/" + name);	// create the file based on name
			
			if (!imgFile.exists ()) { 		// if the file does not already exist
				ContentEntry imgRes = ResourceLoader2.getInstance (c).getEntry (c, resId);
				if (imgRes == null) throw new NullPointerException ("Resource ID " + resId + " could not be found.");
				
				// copy the image bytes out of the resource entry into the cache file
				new File (baseFileDir, "images/").mkdirs ();
				byte[] buff = new byte[size];
				System.arraycopy (imgRes.getBytes (), offset, buff, 0, size);
				FileOutputStream fos = new FileOutputStream (imgFile);
				fos.write (buff);
				fos.flush ();
				fos.close ();
			}
		}
		catch (IOException e) {
			Log.e ("ub", "new Image: " + e);
			new File (c.getFilesDir (), "images/" + name).delete ();	// a part written is made again next time
			throw e;
		}
	}
	

  /**
   * split drops trailing empty strings, so "a:b:" gives two parts and false.
   */
  public static boolean hasThreeParts (String fmt) {
    String[] parts = fmt.split (":");
    if (parts.length == 3) return true;
    else return false;
  }



  /**
   * "a:b:c/d" gives ["a", "b", "c"]; only the last part is cut at its first "/".
   */
  public static String[] trimLastPart (String fmt) {
    String[] parts = fmt.split (":");
    if (parts != null) {
      int idx = parts[parts.length - 1].indexOf ('/');			// get rid of everything after "/"
      if (idx != -1) parts[parts.length - 1] = parts[parts.length - 1].substring (0, idx);
    }
    return parts;
  }


	/**
	 * Removes every cached image. Each is written again the next time its image object is
	 * constructed.
	 */
	public static void clearImages (Context c) {
		File baseFileDir = c.getFilesDir ();
		UBActivity.deleteDir (new File (baseFileDir, "images/"));
	}
}
