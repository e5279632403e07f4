/*
 * Base for images kept as files in an images folder under the app's files directory: a subclass
 * sets fileName, then loadBitmap decodes that file into a drawable, getUri gives its file URI and
 * showIn puts it into an ImageView.
 */
package com.quanetix.android.ubapl.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class CachedImage {
	
	protected String fileName = null;
	
	
	/**
	 * Returns null when the file is absent, and throws NullPointerException when its bytes don't
	 * decode as a bitmap.
	 */
	public BitmapDrawable loadBitmap (Context c) throws IOException {
    Bitmap bm;
    BitmapDrawable bd = null;
		String baseFiles = c.getFilesDir () + "/images/";
    File imgFile = new File (baseFiles, fileName);

    if (imgFile.exists ()) {
      FileInputStream fis = new FileInputStream (imgFile);
      byte[] buff = new byte[(int) imgFile.length ()];
      fis.read (buff);
      bm = BitmapFactory.decodeByteArray (buff, 0, buff.length);
    
      if (bm == null) throw new NullPointerException ("Could not decode image " + fileName);
      bd = new BitmapDrawable (c.getResources (), bm);
    }
		return bd;
	}


	public String getUri (Context c) {
		return "file://" + c.getFilesDir () + "/images/" + fileName;
	}
	
	
	public boolean showIn (ImageView iv) {
    BitmapDrawable bd = null;
    boolean retVal = false;

    // A missing file or either failure here ends with false and the view left unchanged.
    try {
			bd = loadBitmap (iv.getContext ());
    }
    catch (NullPointerException | IOException e) { }

    if (bd != null) {
			iv.setImageDrawable (bd);
			retVal = true;
		}
		return retVal;
	}
}
