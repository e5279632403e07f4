/*
 * Represents a journal record whose articles live in a separate PDB database keyed by journal id
 * and creator id. loadData first lets Record resolve the category and raw entry. It then parses
 * the journal metadata, builds one JournalArticle per PDB record, and pulls a table-of-contents
 * URL out of a category template. loadContent and getPlaceholderHtml trigger that loading lazily,
 * and getArticle reads the list it fills.
 */
package com.quanetix.android.ubapl.record;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.data.ContentTemplate;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.PdbDatabase;
import com.quanetix.android.ubapl.utility.PdbRecord;

import java.util.Vector;

public class Journal extends Record
{    
    public Journal(int code, ContentCategory category, String title, long time) 
    {
        super(code, category, title, time);
    }
    
    /**
     * Reads toct.html from the category's BRD template. When it is missing, a built-in list item
     * is used, which contains no http text and so leaves tocUrl null in loadData.
     */
    private String loadTocTemplate(Context context) {
        ContentTemplate template = ContentTemplate.load(context, category.getName(), "BRD");
        String result = template.getString("toct.html");
        if( result==null ) result = "<li class=\"even\">$TITLE$ $NOAB$$HASAB$</li>";
        return result;
    }
    
    public static String buildJournalUrl(int id) {
        return "ap:"+id;
    }
    
    /**
     * Code 42 and creator X give J42_X; journalExists, loadData and JournalArticle.loadData all
     * locate the article database under this key.
     */
    public static String buildDataKey(String code, String creator) {
        return "J"+code+"_"+creator;
    }
    
    /**
     * Record.resolveType uses this check to decide whether an id is a journal, a journal article
     * or an index entry.
     */
    public static boolean journalExists(Context context, int id) {
    	String creator = AppSettings.getCreatorId(context);
    	String key = buildDataKey(""+id, creator);
    	String path = UBActivity.buildStoragePath(context.getString(R.string.base_data_dir), creator);
    	
    	return PdbDatabase.exists( path, key);
    }
    
    /* start Journal description */
    public Journal(Parcel in) {
        // Only the base fields written by Record.writeToParcel are restored; articles, name and
        // tocUrl stay empty and loadState is not_loaded until loadData runs again.
        super(in);
    }
    
    public static final Parcelable.Creator CREATOR
    = new JournalCreator();
    /* end Journal description */

    public BaseAdapter createAdapter(LayoutInflater inflater, Handler handler) {
        return new JournalAdapter(this, inflater, handler);
    }
    
    /**
     * Filled by loadData in PDB record order, so position i holds the article built from record i.
     */
    Vector<JournalArticle> articles = new Vector<JournalArticle>();
    int articleIndex = -1;
    
    protected String name;
    protected String description;
    protected String issueLabel;
    String tocUrl;
    private String contentHtml;
    
    @Override
    public LoadState loadContent(Context context) 
    {
    	LoadState state;

        // Both branches report success; sqlRecord is set by loadData when the category is
        // SQLite-backed.
        if( sqlRecord!=null ) {
            contentHtml = sqlRecord.getPlaceholderHtml(context);
            state = LoadState.load_success;
        }
        else {
            contentHtml = getPlaceholderHtml(context);
            state = LoadState.load_success;
        }

        return state;   
    }

    @Override
    public void exportContent(Context context) {
    }
    
    public String getPlaceholderHtml(Context context) {
    	// Triggers loadData on first use so the article list is filled before the fixed marker
    	// text is returned.
    	if( loadState==LoadState.not_loaded ) {
    		loadData(context);
    	}
    	return "using JournalTOCView";
    }
    
    @Override
    protected byte[] loadData(Context context) 
    {
    	byte[] data = super.loadData(context);

    	if( data!=null ) {
    		
    		StringBuilder nameSB = new StringBuilder();
    		StringBuilder descSB = new StringBuilder();
    		StringBuilder issueSB = new StringBuilder();
    		
    		// The first field is skipped; name, description and issue label receive the second,
    		// third and fourth null-terminated fields.
    		Record.parseRecordData(data, null, nameSB, descSB, issueSB, null);

    		name = nameSB.toString();
    		description = descSB.toString();
    		issueLabel =  issueSB.toString();
    		
            String creator = AppSettings.getCreatorId(context);
            String packageName = context.getPackageName();
    		String baseDir = UBActivity.buildStoragePath(context.getString(R.string.base_data_dir),creator);
    		String key = buildDataKey(""+id, creator);
    		
    		PdbDatabase db = new PdbDatabase(key, baseDir, creator, false, 0, packageName);
    		
    		int count = db.getRecordCount();
    		// Each record of the journal database becomes one article, with its record index as
    		// the article index.
    		for( int i=0; i<count; i++ ) {
    			PdbRecord record = db.getRecord(i);
    			articles.add(new JournalArticle(context, id, i, record.getData(), record.getSize(), category));
    		}
    		
    		this.tocUrl = loadTocTemplate(context);
    		
    	    // Keeps the text from the first http up to the next '> or, failing that, the next
    	    // double-quote plus >; href='httpX'> yields httpX. With no http or no closing quote,
    	    // tocUrl becomes null.
    	    int pos = tocUrl.indexOf("http");
    	    if( pos>-1 ) {
    	    	int stopPos = tocUrl.indexOf("'>", pos);
    	    	if( stopPos==-1 ) stopPos = tocUrl.indexOf("\">", pos);
    	    	if( stopPos!=-1 ) tocUrl = tocUrl.substring(pos, stopPos);
    	    	else tocUrl=null;
    	    }
    	    else tocUrl=null;
    	}
    	
    	return data;
    }
    
    /**
     * Takes a one-based position: passing 1 stores 0 in articleIndex and returns the first
     * article; 0 or a value past the list size throws from Vector.get.
     */
    public JournalArticle getArticle(int articleIndex) {
        this.articleIndex = --articleIndex;
        return articles.get(articleIndex);
    }
    
    @Override
    public boolean isSameRecord(Record other) {
        // Equal only to another Journal with the same id, so a JournalArticle sharing the id does
        // not match.
        return !(other instanceof Journal) ? false : super.isSameRecord(other);
    }

    @Override
    public String getUrl() {
        return Journal.buildJournalUrl(id);
    }

    @Override
    public String getHtml() {
        return sqlRecord!=null ? sqlRecord.getHtml() : contentHtml;
    }
}
