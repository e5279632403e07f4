/*
 * Restarts a page's search with the SearchData carried in a message; loadSearch builds this
 * handler and SearchLoader passes it to the citation adapter.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;

class SearchResultHandler implements Handler.Callback
{
    SearchResultHandler(SearchResultsPage owner)
    {
        this.owner = owner;
    }

    final SearchResultsPage owner;

    @Override
    public boolean handleMessage(Message msg)
    {
        // msg.obj must be a SearchData or null; null leads to a page with no adapter, and
        // ResultsUpdater hides the list.
        SearchData newSearchData = (SearchData) msg.obj;
        owner.loadSearch(newSearchData);
        return false;
    }
}
