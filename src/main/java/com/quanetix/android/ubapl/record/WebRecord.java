/*
 * Wraps an external URL as a record with id 0 and no local content, so identity is decided by the
 * URL alone.
 */
package com.quanetix.android.ubapl.record;

import android.content.Context;

import com.quanetix.android.ubapl.category.ContentCategory;

public class WebRecord extends Record 
{
    private String url;
    
    public WebRecord(String url, ContentCategory category, String title) {
        super(0, category, title);
        this.url = url;
    }
    
    @Override
    public LoadState loadContent(Context context) {
        // Returns no load state, just as getHtml returns no HTML; callers must handle null.
        return null;
    }

    @Override
    public void exportContent(Context context)
    {
    	
    }
    
    @Override
    public boolean isSameRecord(Record other) {
        // Matches only another WebRecord with an equal URL, since every WebRecord shares id 0.
        return !(other instanceof WebRecord) ? false : this.url.equals(other.getUrl());
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getHtml() {
        return null;
    }

}
