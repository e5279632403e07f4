/*
 * Keeps the app's settings as one shared Properties object backed by the file unbound.properties
 * in the app data directory. The first construction either writes a set of defaults to a new file
 * or loads the existing one. getInstance builds the object again whenever that file has
 * disappeared. Typed getters and setters map values to string keys, and the creator and customer
 * key getters fall back to older key names. Some setters write to disk at once; the others change
 * memory only and need a later save(ctx) to persist.
 */
package com.quanetix.android.ubapl.utility;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.data.ResourceLoader2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class AppSettings extends Properties {
    
    /**
     * True only when the constructor found no settings file and wrote the defaults.
     */
    private boolean newlyCreated = false;
    /**
     * The shared object handed out by getInstance; create replaces it without checking for an
     * existing one.
     */
    private static AppSettings instance = null;
    
    /**
     * Create a new Properties object, use defaults.
     */
    private AppSettings(Context ctx, boolean ratingTrace) {
	    // Any failure while checking, writing or loading is swallowed, so the object can be left
	    // empty or with only some defaults set.
	    try {
	    	String fileName = UBActivity.getDataDirPath(ctx) + "unbound.properties";
	    	if (!((new File(fileName)).exists())) {
	    		newlyCreated = true;
	    		setProperty("base_url", "http://www.medref.example/");
	    		setProperty("du", "0");
	    		setProperty("dustats", "0");
	    		// rating_open_ctr is seeded only when the caller asks for it; getInstance always
	    		// passes false.
	    		if (ratingTrace)
	    			setProperty("rating_open_ctr", "1");
	    		setProperty("preview_status", "0");
	    		save(ctx);
	    	} else {
	    		newlyCreated = false;
	    		InputStream in = new DataInputStream(new FileInputStream(fileName));
	    		load(in);
	    		in.close();
	    	}
	    } catch (Exception ignore) {
	    
	    }
	}
    
    public static AppSettings create(Context ctx, boolean ratingTrace) {
	    instance = new AppSettings(ctx, ratingTrace);
	    return instance;
    }
    
    public static AppSettings getInstance(Context ctx) {
    	String fileName = UBActivity.getDataDirPath(ctx) + "unbound.properties";
    	// If the file was deleted since the last call, the cached object is dropped, so a new one
    	// writes the defaults again and reports isNewlyCreated as true.
    	if (!((new File(fileName)).exists())) {
    		Log.i("sync", "new props");
    		instance = null;
    	}
	    if (instance == null) {
	    	instance = new AppSettings(ctx, false);
	    }   
	    return instance;
	}

    private String normalizeBaseUrl(Context ctx, String baseUrl) {
    	if (baseUrl.contains("cogniq")) {
    		baseUrl = "http://www.medref.example/";
    	} else if (baseUrl.endsWith("/") == false) {
    		baseUrl += "/";
    	}
    	return baseUrl;
    }

    public void setBaseUrl(Context ctx, String baseUrl) {
    	baseUrl = normalizeBaseUrl(ctx, baseUrl);
    	this.setProperty("base_url", baseUrl);
    }

    public String getBaseUrl(Context ctx) {
    	// Normalising on read as well means a value stored without a trailing slash still comes
    	// back with one.
    	String burl = getProperty("base_url", "http://www.medref.example/");
    	burl = normalizeBaseUrl(ctx, burl);
    	return burl;
    }
    
    
    /**
     * Falls back to the creator_id string resource when neither creator key is set or the stored
     * value is empty.
     */
    public static String getCreatorId(Context ctx) {
	    String sTmpCid = AppSettings.getInstance(ctx).getCreatorIdProperty();
	    if (sTmpCid.length() == 0) {
		return ctx.getString(R.string.creator_id);
	    } else {
		return sTmpCid;
	    }
    }

    private String getCreatorIdProperty() {
	    // creator_id wins over the older creator key when both are present.
	    if (this.containsKey("creator_id")) {
	    	return getProperty("creator_id");
	    } else if (this.containsKey("creator")) {
	    	return getProperty("creator");
	    } else {
	    	return "";
	    }
    }
    
    public void setCreatorId(String cr) {
	    this.setProperty("creator_id", cr);
	}

    public String getCustomerKey(Context ctx) {
	    // Same precedence as the creator id: customer_key first, then serial_number, then an empty
	    // string.
	    if (this.containsKey("customer_key")) {
	    	return this.getProperty("customer_key");
	    } else if (this.containsKey("serial_number")) {
	    	return this.getProperty("serial_number");
	    } else {
	    	return "";
	    }
	}
    
    public void setCustomerKey(Context ctx, String ck) {
	    ResourceLoader2 rl = ResourceLoader2.getInstance(ctx);
	    boolean hasDiff = false;
	    String curKey = getCustomerKey(ctx);
	    // With no key stored the current value is "", so any non-empty new key counts as a change.
	    if ((curKey == null) || (!curKey.equals(ck))) {
	    	hasDiff = true;
	    }
	    if (hasDiff) {
	    	try {
	    		// Encrypted resources are removed before the new key is stored; a database failure
	    		// is only logged and the key is still replaced.
	    		rl.removeEncryptedResources();
	    	} catch (SQLiteException sqE) {
	    		Log.e("jjj", "could not remove encrypted resources due to change in customer key, curKey: "
	    				+ curKey + ", customerKey: " + ck);
	    	}
	    }
    	// Not written to disk here; the caller must call save.
    	this.setProperty("customer_key", ck);
	}
    
    
    public boolean hasCustomerKey() {
    	return ((this.containsKey("customer_key")) || (this.containsKey("serial_number")));
    }
    
    public void setSyncKeysum(String hash, Context ctx) {
		// This setter and the sync and flag setters below save the whole file straight away.
		setProperty("sync_keysum", hash);
		this.save(ctx);
    }

    public String getSyncKeysum() {
	return getProperty("sync_keysum");
    }
    
    public void setNewSyncKeysum(String hash, Context ctx) {
		setProperty("new_sync_keysum", hash);
		this.save(ctx);
    }

    public String getNewSyncKeysum() {
	return this.getProperty("new_sync_keysum");
    }
    
    public boolean isNewlyCreated() {
	return newlyCreated;
    }
    
    public void setDoASync(boolean doASync, Context ctx) {
    	String v = null;
    	if (doASync) v = "true";
    	else v = "false";
    	setProperty("do_a_sync", v);
    	this.save(ctx);
    }
    
    public boolean isDoASync() {
    	// Any stored text other than exactly "true" reads as false, and so does a missing key.
    	String v = getProperty("do_a_sync", "false");
    	if (v.equals("true")) {
    		return true;
    	} else {
    		return false;
    	}
    }

    public void setNotifLaunched(boolean doAdm, Context ctx) {
    	String v = null;
    	if (doAdm) v = "true";
    	else v = "false";
    	setProperty("notif_launched", v);
    	this.save(ctx);
    }
    
    public boolean isNotifLaunched() {
    	String v = getProperty("notif_launched", "false");
    	if (v.equals("true")) {
    		return true;
    	} else {
    		return false;
    	}
    }

    public void setPreviewStatus(int previewStatus) {
    	// Values outside 0 to 3 are ignored and leave the stored status unchanged; this setter
    	// does not save.
    	switch (previewStatus) {
    	case 0:
    		setProperty("preview_status", "0"); break;
    	case 1:
    		setProperty("preview_status", "1"); break;
    	case 2:
    		setProperty("preview_status", "2"); break;
    	case 3:
    		setProperty("preview_status", "3"); break;
    	}
	}

	public int getPreviewStatus() {
		if (this.containsKey("preview_status")) {
			String ps = getProperty("preview_status", " ");
			if (ps.equals("0"))
				return 0;
			else if (ps.equals("1"))
				return 1;
			else if (ps.equals("2"))
				return 2;
			else if (ps.equals("3"))
				return 3;
		}
		// -1 means the key is missing or holds something other than "0" to "3".
		return -1;
	}
    
    /**
     * Rewrites the whole file from the in-memory properties; failures are only logged, so callers
     * can't tell whether the save worked.
     */
    public void save(Context ctx) {
		String fileName = null;
		try {
			fileName = UBActivity.getDataDirPath(ctx) + "unbound.properties";
			File f = new File(fileName);
			if (f.exists() == false)
				f.createNewFile();
			if (f.exists()) {
				FileOutputStream out = new FileOutputStream(fileName);
				this.store(out, "");
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			Log.e("ub", e.toString());
			Log.e("ub", "could not save Properties file [" + "unbound.properties" + "]");
		}
	}
}
