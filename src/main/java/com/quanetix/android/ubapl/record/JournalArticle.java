/*
 * Represents one journal article stored as a PDB record. A leading header block holds compressed
 * metadata and the remainder holds the compressed article body. setData splits a record into those
 * blocks, and decodeHeader unpacks the article flags, article id and title; loadContent later
 * renders the body as styled HTML through RecordPage. Journal.loadData builds articles directly
 * from record bytes. Record.createTyped builds them from a URL index, and loadData then fetches
 * the record at articleIndex from the journal's database.
 */
package com.quanetix.android.ubapl.record;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.DecodeResult;
import com.quanetix.android.ubapl.utility.Decompressor;
import com.quanetix.android.ubapl.utility.NetHelper;
import com.quanetix.android.ubapl.utility.PdbDatabase;
import com.quanetix.android.ubapl.utility.PdbRecord;
import com.quanetix.android.ubapl.utility.StringUtil;

public class JournalArticle extends Record {
    
    /**
     * Used by Record.createTyped for article URLs; the index is the locator's toc value, and the
     * record bytes are only read later by loadData.
     */
    public JournalArticle(int id, int index, ContentCategory category, String title, long time) {
        super(id, category, title, time);
        this.articleIndex = index;
    }

    /**
     * Used by Journal.loadData; parsing happens at once, so loadState reflects whether the header
     * decoded.
     */
    public JournalArticle(Context context, int id, int articleIndex, byte[] data, int dataSize, ContentCategory category) {
        super(id, category);
        this.articleIndex = articleIndex;
        setData(context, data, dataSize, category);
    }
    
    /**
     * Position of this article's record in the journal database; part of the URL and of record
     * identity.
     */
    public int articleIndex = 0;
    
    private String articleId;
    private boolean hasAbstract;
    private boolean hasFullText;
    
    /**
     * Copies of the record split at headerLength; compressedBody is what loadContent renders.
     */
    private byte[] compressedHeader = null;
    private byte[] compressedBody = null;

    private int headerLength = 0;
    private int bodyLength = 0;
	
	private String contentHtml = null;
	
	private void setData(Context context, byte[] data, int dataSize, Category category) {
        // Fewer than eight bytes cannot hold the header length read from bytes 4 to 7.
        if( data==null || data.length<8 ) {
            loadState = LoadState.load_failure;
            return;
        }
        // bytes 4..7 hold the length of the header block
        headerLength = NetHelper.bytesToInt(data[4], data[5], data[6], data[7]);
        // Rejects a header shorter than its own four-byte count, a declared size beyond the array,
        // or a header longer than the record; both lengths are reset so no partial split remains.
        if( headerLength<4 || dataSize>data.length || headerLength>dataSize ) {
            Log.e("ub", "JournalArticle invalid header length: "+headerLength+" size: "+dataSize);
            headerLength = 0;
            bodyLength = 0;
            loadState = LoadState.load_failure;
            return;
        }

        compressedHeader = new byte[headerLength];
        System.arraycopy(data, 0, compressedHeader, 0, headerLength);
        
        // For dataSize 100 and headerLength 20, the header is bytes 0 to 19 and the body the
        // remaining 80 bytes from offset 20.
        bodyLength = dataSize - headerLength;
        compressedBody = new byte[bodyLength];
        System.arraycopy(data, headerLength, compressedBody, 0, bodyLength);
        
        loadState = decodeHeader(context)==DecodeResult.SUCCESS ? LoadState.load_success : LoadState.load_failure;

	}
	/**
	 * Returns a page template with the stylesheet already inserted; the caller must replace $PAGE$
	 * with the content, as loadContent does.
	 */
	private String wrapWithStyle(Context context) {
	    
	    String style = "<style type=\"text/css\">";
	    style += "div#fsmall{font-size: 14px; color: #434343;";
	    style += " text-shadow: rgba(255, 255, 255, 0.5) 0px 1px 0px;";
	    style += "line-height: 18px;}h4{margin:0;padding:0;}.page-content{padding:0.5em;}.hang{text-indent:-0.8em; margin-left:-1.5em;list-style-type:none;}";
	    style += ".rescontent{text-indent:-0.8em;margin-left:-1.5em;margin-top:-0.1em;margin-bottom:-0.1em;list-style-type:none;} ul li table{text-indent:0;}";
	    style += "</style>";
	    
		String html = "<html><head>$STYLE$<body leftMargin='5' topMargin='2' rightMargin='5'>$PAGE$</body></html>";
		html= html.replace("$STYLE$", style);
		
        return html;
    }
    
    private DecodeResult decodeHeader(Context context) {
        
	    int offset = 4;
	    
        // The first header word counts four-byte units that precede the compressed metadata, after
        // the four bytes of the word itself: a count of 3 gives offset 16.
        int compressedDataOffset = 4*NetHelper.bytesToInt(compressedHeader[0], compressedHeader[1], compressedHeader[2], compressedHeader[3]) + offset;
        int compressedDataSize = 5;
        
        boolean pubDbMode = true;

        Decompressor decomp = Decompressor.create(context, compressedHeader, compressedDataOffset, pubDbMode);
        String resultString = decomp.decompress(context, compressedHeader, compressedDataOffset, compressedDataSize);

        DecodeResult result = DecodeResult.SUCCESS;
        
        // On a decoder error the flags, article id and title keep their previous values, and the
        // decoder's result is returned, which setData turns into load_failure.
        if(resultString.startsWith("$Error$")) {
            Log.e("ub", "Decompressor error: "+decomp.getResult());
            result = decomp.getResult();
        }
        else {
	        // Newlines and bars both separate fields: field 0 holds flags, field 1 the article id,
	        // field 2 the title.
	        resultString = resultString.replace('\n', '|');
	        String[] entries = StringUtil.split(resultString, "|");
	    
	        String entry = entries[0];
	        hasAbstract = false;
	        hasFullText = false;
	        // A first flag character of A marks an abstract and a second character of F marks full
	        // text: AF sets both, xF only full text, A alone only the abstract.
	        if( entry.length()>0 && entry.startsWith("A") ) hasAbstract = true;
	        if( entry.length()>1 && entry.startsWith("F", 1) ) hasFullText = true;
	        
	        articleId = entries[1];
	        title  = entries[2];
        }
	    
        return result;
	}
    
    /**
     * Id 12 and article index 3 give ap:12-3-0.
     */
    public static String buildArticleUrl(int id, int articleIndex) {
        return "ap:"+id+"-"+articleIndex+"-0";
    }

    @Override
    public LoadState loadContent(Context context) 
    {
        LoadState state;
        
        if( sqlRecord!=null ) {
        	// The SQLite branch leaves contentHtml null, and getHtml then reads from sqlRecord
        	// instead.
        	state = sqlRecord.loadContent(context);
        }
        else {
	        
	        // Renders the body block stored by setData and wraps it in the fsmall div so the
	        // template's font rules apply.
	        RecordPage page = new RecordPage(context, id, getArticleId(), title, 0, compressedBody, true);
	        
	        String content = page.getContent();
	        
            content = "<div id=\"fsmall\">"+content+"</div>";
	        
	        contentHtml = wrapWithStyle(context);
	        contentHtml = contentHtml.replace("$PAGE$", content);
		    
	        state = LoadState.load_success;
        }
        
        return state;
        

    }

    @Override
    public void exportContent(Context context) {
    }
    
    @Override
	protected byte[] loadData(Context context) 
	{
        // The base call resolves the category and sets loadState. Only when it returns data is
        // this article's own record read and re-split, which replaces loadState with the header
        // decoding result.
        byte[] data = super.loadData(context);

        if( data!=null ) {
        
            String creator = AppSettings.getCreatorId(context);
            String packageName = context.getPackageName();
    		String baseDir = UBActivity.buildStoragePath(context.getString(R.string.base_data_dir),creator);
    		String key = Journal.buildDataKey(""+id, creator);
    		
    		PdbDatabase db = new PdbDatabase(key, baseDir, creator, false, 0, packageName);
    		
    		// The record comes from the same journal database that Journal.loadData enumerates, at
    		// this article's index.
    		PdbRecord record = db.getRecord(articleIndex);
    		
    		setData(context, record.getData(), record.getSize(), category);
    		
        }
        
        return data;
	}

    @Override
    public boolean isSameRecord(Record other) {
        boolean result = false;
        if( other instanceof JournalArticle ) {
            JournalArticle record = (JournalArticle)other;
            // Two articles match only when they share both the journal id and the article index.
            result = super.isSameRecord(record) && articleIndex==record.articleIndex;
        }
        return result;
    }

    @Override
    public String getUrl() {
        return JournalArticle.buildArticleUrl(id, articleIndex);
    }

    @Override
    public String getHtml() {
        return sqlRecord!=null ? sqlRecord.getHtml() : contentHtml;
    }
    public String getArticleId() {
        return articleId;
    }

}
