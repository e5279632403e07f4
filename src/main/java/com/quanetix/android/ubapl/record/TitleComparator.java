/*
 * Orders IndexRecord objects by title, ignoring case, to sort search results in RecordSearcher.
 * Titles come from getTitle, which may load a record's data on first use.
 */
package com.quanetix.android.ubapl.record;

import android.content.Context;

import java.util.Comparator;

class TitleComparator implements Comparator
{
    final RecordSearcher searcher;
    final Context context;
    
    TitleComparator(RecordSearcher searcher, Context context) {
        this.searcher = searcher;
        this.context = context;
    }
    
    public int compareTitles(IndexRecord ir0, IndexRecord ir1) {
        int result = 0;
        String title0 = ir0.getTitle(context);
        String title1 = ir1.getTitle(context);
        if( title0!=null && title1!=null ) {
            result = title0.compareToIgnoreCase(title1);
        }
        else if( title0!=title1 ) result = title0==null ? 1 : -1;
        return result;
    }

    @Override
    public int compare(Object obj0, Object obj1) {
        return compareTitles((IndexRecord)obj0, (IndexRecord)obj1);
    }

}
