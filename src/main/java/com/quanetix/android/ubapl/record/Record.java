package com.quanetix.android.ubapl.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.utility.PdbRecord;

/**
 * Only id, category, title and note survive parceling. Time, anchor and loadState return to their
 * defaults.
 */
public abstract class Record implements Parcelable
{
    /**
     * Reads a zero-terminated string, turning each byte into one char with no charset decoding.
     * Returns the position after the terminator. Example: 'A','B',0 at pos 8 gives "AB" and
     * returns 11. A missing terminator runs past the array and throws.
     */
    private static int readCString(byte[] data, int pos, StringBuilder sb) {
        if( sb==null ) {
            while( data[pos]!=0 ) pos++;
        }
        else {
            while( data[pos]!=0 ) sb.append((char)data[pos++]);
        }
        pos++;
        return pos;
    }
    
    /**
     * Factory method to create a new instance of a Record
     * 
     * @param context execution context
     * @param url url to resolve into a record
     * @param category the content store where the record was found
     * @param title title of the content represented by this record
     * @return new Record instance or null if url is null
     */
    public static Record createRecord(Context context, String url, ContentCategory category, String title) {
        Record result = null;
        if( url == null ) return null;
        
        PageLocator locator = new PageLocator(url);
        
        int code = locator.getCode();
        int toc = locator.getToc();
        
        // The record's time is now. Use createRecordAt to supply one.
        ItemType type = Record.resolveType(context, code, toc);
        
        result = Record.createTyped(type, locator, category, title, System.currentTimeMillis());
        
        return result;
    }
    
    public static Record createRecordAt(Context context, String url, ContentCategory category, String title, long time) {
        Record result = null;
        if( url == null ) return null;
        
        PageLocator locator = new PageLocator(url);
        
        int code = locator.getCode();
        int toc = locator.getToc();
        
        ItemType type = Record.resolveType(context, code, toc);
        
        result = Record.createTyped(type, locator, category, title, time);
        
        return result;
    }
    
    public static Record createTyped(ItemType type, PageLocator locator,
            ContentCategory category, String title, long time) {
        Record result;
        switch (type) {
        case journal:
            result = new Journal(locator.getCode(), category, title, time);
            break;
        case journalarticle:
            result = new JournalArticle(locator.getCode(), locator.getToc(),
                    category, title, time);
            break;
        default:
            // Any type other than journal or journalarticle becomes an IndexRecord.
            result = new IndexRecord(locator, category, title, time);
            break;
        }
        return result;
    }
    
    /**
     * helps derive the type of record by checking whether journal data
     * exists for the record id
     * 
     * @param context application context
     * @param code content identifier
     * @param toc table of contents
     * @return the derived ItemType
     */
    public static ItemType resolveType(Context context, int code, int toc) {
        ItemType type;
        if( Journal.journalExists(context, code) ) {
            // A toc of 0 or less means the journal itself.
            type = toc>0 ? ItemType.journalarticle : ItemType.journal;
        }
        else type = ItemType.index;
        return type;
    }
    
    /**
     * Parse the null-terminated metadata fields of a PdbRecord, starting at offset 8.
     * A null builder skips its field.
     * 
     * @param data from PdbRecord
     * @param dataName receives the first field
     * @param titleSB receives the second field
     * @param descSB receives the third field
     * @param issueSB receives the fourth field
     * @param pageInfo if not null, element 0 gets the offset after the metadata and
     *        element 1 the number at the end of the third field (1 if none)
     */
    public static void parseRecordData(byte[] data,
            StringBuilder dataName, StringBuilder titleSB,
            StringBuilder descSB, StringBuilder issueSB, int[] pageInfo) 
    {
        // The first 8 bytes come before the metadata and are skipped.
        int pos = 8;
        
        // put unknown field in descSB is it's null
        if( pageInfo!=null && descSB==null ) descSB = new StringBuilder();
        
        pos = readCString(data, pos, dataName);
        pos = readCString(data, pos, titleSB);
        pos = readCString(data, pos, descSB);
        pos = readCString(data, pos, issueSB);
        
        if( pageInfo!=null ) {
            
            boolean parsed = false;
            // Tries the last 3, 2, 1 and then 0 characters of the third field. Example: "Vol 12"
            // fails on " 12", since parseInt does not trim, then yields 12. Shorter fields throw
            // and are caught.
            int length = 3;
            do {
                try {
                    pageInfo[1] = Integer.parseInt(descSB.substring(descSB.length()-length, descSB.length()));
                    parsed = true;
                    break;
                }
                catch (StringIndexOutOfBoundsException e) {
                    Log.e("ub", "Record.parseRecordData sioobe: "+e+" issueSB: "+descSB.toString());
                    // ignore
                }
                catch (NumberFormatException nfe) {
                    Log.e("ub", "Record.parseRecordData nfe: "+nfe+" issueSB: "+descSB.toString());
                    // ignore
                }
            }
            while( --length>=0 );
            
            // Falls back to 1 when no suffix parses, including an empty field.
            if( !parsed ) pageInfo[1] = 1;
            
            // The offset just past the fourth terminator.
            pageInfo[0] = pos;
        }
    }
    
    public Record(int code, ContentCategory category, String title) {
        this.id = code;
        this.category = category;
        this.title = title;
    }
    
    public Record(int code, ContentCategory category, String title, long time) {
        this.id = code;
        this.category = category;
        this.title = title;
        this.time = time;
    }
    
    public Record(int code, ContentCategory category) {
        this(code, category, null);
    }
    
    // anything created with parcel is an instance of
    // a more specialized class, like Index entry, Journal, etc.
    public Record(Parcel parcel) {
        // Must read in the same order writeToParcel writes: id, category, title, note.
        id = parcel.readInt();
        category = parcel.readParcelable(Category.class.getClassLoader());
        title = parcel.readString();
        this.note = parcel.readString();
    }
    
    public int describeContents() {
        return 0;
    }
    
    protected ContentCategory category = null;
    protected String title = null;
    
    protected LoadState loadState = LoadState.not_loaded;
    
    public boolean isLoaded() {
        return loadState==LoadState.load_success;
    }
    
    protected SQLStyleRecord sqlRecord = null;
    
    public int id;
    protected long time = 0;
    protected String anchor = "";
    private String note = "";
    
	public void setNote(String aNote) {
		this.note = aNote;
	}
	
    /**
     * Stores the anchor; when it has no "#" fragment, a "#page" fragment
     * built from the part after the last "-" is appended.
     * 
     * @param anchor the anchor to set
     */
    public void setAnchor(String anchor) {
        // Example: "ap:12-3" becomes "ap:12-3#page3". Without a "-" the whole anchor repeats: "12"
        // becomes "12#page12".
        if( anchor.contains("#") ) {
            this.anchor = anchor;
        }
        else {
            String frag = "#page"+anchor.substring(anchor.lastIndexOf("-")+1);
            this.anchor = anchor+frag;
        }
    }
    
    /**
     * @return the anchor
     */
    public String getAnchor() {
        return anchor;
    }
    
    public abstract LoadState loadContent(Context context);

    public abstract void exportContent(Context context);
    
    protected byte[] loadData(Context context) 
	{
        byte[] data = null;
        
        // Re-resolves the category from the id, passing the current category name, or null if none
        // is set yet.
        category = CategoryManager.getInstance(context).getCategory(context, id, this.category==null ? null : category.getName());

        if( category!=null ) {
        	// On this path data stays null even on success. Callers must look at sqlRecord, not
        	// data.
        	if (category.isSqlite(context))
        	{
                 Log.i("jjj", "Record sqlite cat");  
                 sqlRecord = new SQLStyleRecord(context, id, category,
                		 category.getResource(context, "css"), category.getMask());
        		 title = sqlRecord.title;

        		 loadState = sqlRecord.loadState;
        		 return data;
        	}
        	else
        	{
	            PdbRecord pdbRecord = category.getEntry(context, id);
	            if( pdbRecord!=null ) {
	            	Log.i("jjj", "Record rec!=null");
	                data = pdbRecord.getData();
	                StringBuilder nameSB = new StringBuilder();
	                // Only the first field is used, as the title.
	                Record.parseRecordData(data, nameSB, null, null, null, null);
	                title = nameSB.toString();
	                loadState = LoadState.load_success;
	                return data;
	            } else {
	            	 Log.i("jjj", "Record rec is null"); 
	            }
        	}
        }
        else {
        	Log.i("ub", "cat is null");
        }
        
        
        
        // Reached when the category or its entry is missing.
        loadState = LoadState.load_failure;
        
        return data;
	}
    
    /**
     * Compares ids only. Subclasses add a type check first.
     */
    public boolean isSameRecord(Record other) { return other.id == id; }
    
    public String getNote() { return note; }
    
    public long getTime() {
        return time;
    }
    
    public Category getCategory(Context context) {
        // Loads at most once. After a failure, loadState is no longer not_loaded, so this returns
        // null without retrying.
        if( category==null && loadState==LoadState.not_loaded ) loadData(context);
        return loadState==LoadState.load_failure ? null : this.category;
    }

	public String getTitle(Context context) {
        if( title==null && loadState==LoadState.not_loaded ) {
            loadData(context);
        }
        return loadState==LoadState.load_failure ? null : this.title;
    }

    public abstract String getUrl();
    public abstract String getHtml();

    /**
     * @param time the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }
    
    public String toString() {
        // The title is cut to 15 characters.
        return ""+id+":"+(title==null?"":title.substring(0, Math.min(title.length(), 15)))+" - "+this.category;
    }

    /* start Parcelable description */

    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match Record(Parcel).
        parcel.writeInt(id);
        parcel.writeParcelable(category, flags);
        parcel.writeString(title);
        parcel.writeString(note);
    }
    
    /* end Parcelable description */
    
}
