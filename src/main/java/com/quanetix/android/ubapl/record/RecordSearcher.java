/*
 * Finds the records linked to a record id using link entries loaded once, from the LNK resource,
 * into a shared instance. search runs an IndexMatcher over each entry, which fills a list of
 * LinkTarget objects. It then asks CategoryManager for the matching records in each target
 * category and sorts them by title. In exists-check mode it stops at the first match and never
 * adds to the output list.
 */
package com.quanetix.android.ubapl.record;

import android.content.Context;

import com.quanetix.android.ubapl.category.CategoryManager;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;

import java.util.ArrayList;
import java.util.Collections;

public class RecordSearcher 
{
    private ArrayList links = new ArrayList();
    
    private static RecordSearcher instance = null;
    
    private RecordSearcher(Context context) {
        ResourceLoader2 loader = ResourceLoader2.getInstance(context);
        loader.load(context, "LNK", links, true);
    }
    
    public static RecordSearcher getInstance(Context context) {
        // The context is only used on the first call, when the links are loaded; later calls
        // return the same instance.
        if( instance==null ) instance = new RecordSearcher(context);
        return instance;
    }
    
    public boolean search(int recordId, ArrayList matchedRecords, boolean existsCheck, Context context, String categoryName) {
        int size = links.size();
        // With no link entries nothing can match, in either mode.
        if ( size==0 )return false;
            
        ResourceLoader2 loader = ResourceLoader2.getInstance(context);
        ArrayList<LinkTarget> bookMap = new ArrayList<LinkTarget>();
        
        for(int i=0; i<size; i++) {
            ContentEntry entry = (ContentEntry)links.get(i);
            IndexMatcher matcher = new IndexMatcher(entry);
            boolean match = matcher.matchRecord(context, recordId, loader, bookMap, categoryName, existsCheck);
            if( match && existsCheck ) return true;
        }
        
        if( existsCheck ) return false;
        
        for(LinkTarget target : bookMap) {
            matchedRecords.addAll(CategoryManager.getInstance(context).findMatches(context, target.categoryName, target.pageCounts));
        }
        
        // TitleComparator casts each element to IndexRecord, so every element must be one; records
        // already in matchedRecords are sorted with the new ones and count toward the result.
        Collections.sort(matchedRecords, new TitleComparator(this, context));
        
        return matchedRecords.size() > 0;
    }
    

}
