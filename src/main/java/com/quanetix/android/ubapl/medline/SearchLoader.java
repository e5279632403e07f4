/*
 * Runs on a worker thread to install a search on its page. It stores the search data and builds a
 * CitationListAdapter for it, or null when there is no search. It records the search in the
 * favorites store without the favorite flag. Then it signals the page's ResultsUpdater handler so
 * the views are redrawn on the thread that built the page.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;

class SearchLoader implements Runnable
{
    SearchLoader(SearchResultsPage owner, SearchData searchData, Handler handler)
    {
        this.owner = owner;
        this.searchData = searchData;
        this.handler = handler;
    }

    final SearchResultsPage owner;
    final SearchData searchData;
    final Handler handler;

    @Override
    public void run()
    {
        owner.searchData = searchData;
        // The handler given to the adapter is the SearchResultHandler one from loadSearch, not
        // owner.handler.
        owner.adapter = (owner.searchData == null) ? null : new CitationListAdapter(owner.activity, owner.category, owner.customerKey, owner.inflater, owner.searchData, handler);

        // store the loaded search without the favorite flag
        if (owner.searchData != null)
        {
            FavoritesStore.getInstance(owner.activity).save(owner.searchData, false);
        }

        owner.handler.sendEmptyMessage(0);
    }
}
