/*
 * Loads one record from a category's SQLite database, the ct row whose name equals the record id,
 * and turns it into HTML. The constructor unmasks the data blob with the category mask, inflates
 * it as zlib into the body, and builds the head from a stylesheet and scripts. It also inflates
 * the section headings; any failure only sets loadState. loadContent must run afterwards to
 * produce the full document with inline images, and getSections turns the stored headings into an
 * IndexRecordSection tree.
 */
package com.quanetix.android.ubapl.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.script.ScriptCache;
import com.quanetix.android.ubapl.utility.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

public class SQLStyleRecord extends Record 
{
    /**
     * headHtml grows as stylesheet and script tags are added; bodyHtml holds the inflated record
     * and, after loadContent, the whole document.
     */
    private String headHtml;
    private String bodyHtml;
    
    /**
     * getSections prefers jheadsJson; headingText is read only when the jheads blob is null.
     */
    private String jheadsJson;
    private String headingText;
    
 	/**
 	 * Together these form the relative path exportContent writes to.
 	 */
 	private final String storageDir = "sdcard";
	private final String fileName = "content.html";
    
    public SQLStyleRecord(Context context, int id, ContentCategory category, String style, byte[] mask) 
    {
        super(id, category, null);
                
        // Without a mask the stored blob cannot be unmasked, so the database is never opened.
        if (mask == null || mask.length == 0)
        {
        	 Log.e("jjj", "SQLStyleRecord load failure, mask is null or 0 length, id: " + id);
             loadState = LoadState.load_failure;
             return;
        }
            
        headHtml = "<head>";
        
        // An inline stylesheet closes the head element here; otherwise the bundled asset
        // stylesheet is linked.
        if( style!=null && style.length()!=0 ) {
            
            headHtml += "<style>" + style + "</style></head>";
        }
        else {
        	headHtml += "<link REL=StyleSheet href=\"file:///android_asset/rec_style.css\" type=\"text/css\">"; 
        }
		
    	SQLiteDatabase db = null;
        Cursor c = null;
		try
		{	
			db = SQLiteDatabase.openDatabase(category.getDatabasePath(context), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);            
			// Only the first matching row is used.
			c = db.query("ct", new String[]{ "*" }, "name='" + id + "'", null, null, null, null);
            if (c.getCount() > 0)
            {
            	c.moveToFirst();
    	        byte[] bytes = c.getBlob(c.getColumnIndexOrThrow("data"));
    	        
    	        // XORs only the first min(mask, blob) bytes: a 16-byte mask over a 1000-byte blob
    	        // changes bytes 0 to 15 and leaves the rest as stored.
    	        for (int i = 0; i < Math.min(mask.length, bytes.length); i++)
    	            bytes[i] ^= mask[i];
    	        
    	        title =  c.getString(c.getColumnIndexOrThrow("title"));
    	        bodyHtml =  this.inflate(bytes);
    	        
    	        if (UBActivity.isNotifSupported())
    	        	headHtml += "<script src='file:///android_asset/notes.js' type='text/javascript'></script>" +
    	        			"<script src='file:///android_asset/notes_an.js' type='text/javascript'></script>" +
    	        			"<script src='file:///android_asset/jquery-1.11.0.min.js' type='text/javascript'></script>";

    	        // Self-closing script tags with a quoted src are removed from the body and
    	        // replaced by cached copies linked from the head.
    	        if (bodyHtml.matches("(?s).*<script src=['\"][^'\"]*['\"]/>.*"))
    	        {
    	        	// Each piece after the first starts at a src value; for <script src='a.js'/>
    	        	// the piece a.js'/>... is cut at its first quote, leaving a.js.
    	        	String[] arr = bodyHtml.split("<script src=['\"]");
    	        	bodyHtml = bodyHtml.replaceAll("<script src=['\"][^'\"]*['\"]/>", "");
    	        	for (int i = 1; i < arr.length; i++)
    	        		arr[i] = arr[i].replaceAll("(?s)['\"].*", "");
    	        	
    	        	for (int i = 1; i < arr.length; i++)
    	        	{
    	        		String[] strs = ScriptCache.split(arr[i]);  	        		
    	        		// When ScriptCache.split yields more than two parts, parts 1 and 2 build
    	        		// the cache entry; the closing head tag is removed and re-added after each
    	        		// new script tag so it stays last.
    	        		if (strs.length > 2)
    	        		{
    	        			ScriptCache cache = new ScriptCache(context, strs[1], strs[2]);
    	        			headHtml = headHtml.replaceAll("</head>", "");
    	        			headHtml += "<script type='text/javascript' src='file://" + cache.getScriptPath() + "'> </script></head>";
    	        		}
    	        	}
    	        }
    	        
    	        // Prefixes every double-quoted href with batman:; single-quoted hrefs are left as
    	        // they are.
    	        bodyHtml = bodyHtml.replace("href=\"", "href=\"batman:");
    	        
    	        bytes = c.getBlob(c.getColumnIndexOrThrow("jheads"));
    	        jheadsJson = this.inflate(bytes);
    	        
    	        // inflate returns null for a null blob, so a row without jheads falls back to the
    	        // heading blob.
    	        if( jheadsJson==null ) {
    	            bytes = c.getBlob(c.getColumnIndexOrThrow("heading"));
    	            headingText = this.inflate(bytes);
    	        }
            
            loadState = LoadState.load_success;
            }
            else
            {
            	loadState = LoadState.load_failure;
           	 Log.e("jjj", "SQLStyleRecord load failure, no ct found, id: " + id);
            }
        }
        catch (SQLiteException e)
        {
        	loadState = LoadState.load_failure;
       	 	Log.e("jjj", "SQLStyleRecord(): " + e);
        }
        
		// These run after the catch, so the cursor and database are released whether the query
		// succeeded or raised SQLiteException.
		if (c != null) c.close();
		if (db != null) db.close();   
	}
    
    /**
     * Decompresses a zlib blob and decodes it as UTF-8; returns null for null input.
     */
    private String inflate(byte[] data) {
        
        String result = null;
        if( data!=null ) {
            Inflater decomp = new Inflater();
            decomp.setInput(data, 0, data.length);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
            byte[] buf = new byte[1024];
        
             // Stops once the stream ends, the decoder runs out of input or it needs a dictionary;
             // malformed data ends the loop early and whatever was inflated so far is still
             // decoded.
             while (!decomp.finished() && !decomp.needsInput() && !decomp.needsDictionary()) {
                 try {
                     int count = decomp.inflate(buf);
                     bos.write(buf, 0, count);
                 } catch (DataFormatException e) {
                     break;
                 }
             }
             decomp.end();
             try {
                 bos.close();
                 byte[] decompressedData = bos.toByteArray();
                 result = new String(decompressedData, 0, decompressedData.length, "UTF-8");
             } catch (IOException e1) {                    
                 e1.printStackTrace();
             }
         }
        
        return result;
    }
    
    @Override
    public LoadState loadContent(Context context) {
        // Builds the document from headHtml and bodyHtml, passes it through
        // RecordPage.loadInlineImages and stores the result back in bodyHtml. After that, getHtml
        // returns the whole document, and a second call would wrap it in html again.
        String html = "<html>";
        html += headHtml;
        html += bodyHtml;
        html += "</html>";
        
        
        bodyHtml = RecordPage.loadInlineImages(context, html);
        
        return LoadState.load_success;
    }

    
    @Override
    public void exportContent(Context context)
    {
    	// Writes getHtml() to sdcard/content.html, relative to the process working directory, in
    	// the platform default charset. Nothing is written when there is no HTML, and IO errors
    	// are only printed.
    	File file = new File (storageDir + File.separator + fileName);
    	if (getHtml() == null) return;
        try 
        {
        	file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			try {
		        fOut.write(getHtml().getBytes());
			} finally {
				fOut.close();
			}
        } 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
    }
    /**
     * Fixed page that Journal.loadContent uses when the journal is SQLite-backed.
     */
    public String getPlaceholderHtml(Context context) {
        return "<html><body>hello world</body></html>";
    }

    @Override
    public String getUrl() {
        return "ap:"+id;
    }

    @Override
    public String getHtml() {
        return bodyHtml;
    }

    /**
     * Returns an empty section when there is neither JSON nor heading text, or when the JSON fails
     * to parse.
     */
    public IndexRecordSection getSections() {
        IndexRecordSection result = new IndexRecordSection();
        if( jheadsJson!=null ) {
            try {
                result = new IndexRecordSection(new JSONObject(jheadsJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if( headingText!=null ) {
            String[] headings = StringUtil.split(headingText, "|");
            for(int i=0; i<headings.length; i++) {
                // Child ids are positions in the split list, so empty entries still advance the
                // count: A||B gives A with id 0 and B with id 2.
                if( headings[i].length()>0 ) result.addChild(new IndexRecordSection(headings[i], ""+i));
            }
        }
        return result;
    }
}
