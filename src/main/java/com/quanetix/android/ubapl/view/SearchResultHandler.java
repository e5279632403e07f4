/*
 * Applies a finished search on the thread owning this Handler. It loads the result list from the
 * message into the panel's adapter, hides the progress view, and switches between the result list
 * and a no-results message. It can also open the first result automatically, and it clears the
 * panel's searching flag that SearchTask sets.
 */
package com.quanetix.android.ubapl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quanetix.android.ubapl.R;

import java.util.ArrayList;

class SearchResultHandler extends Handler
{        
    final SearchView panel;
    final Context context;
    
    SearchResultHandler(SearchView p, Context c)
    {
        super();
        panel = p;
        context = c;
    }
    
    public void handleMessage(Message m)
    {
        ArrayList searchTerms = (ArrayList)m.obj;
        panel.resultsAdapter.setResults(searchTerms, panel.searchText);
        panel.resultsAdapter.notifyDataSetInvalidated();
        
        panel.progressView.setVisibility(View.GONE);

        int cnt = panel.resultsAdapter.getCount();
        // No matches with empty search text shows neither the list nor a message.
        if(cnt == 0)
        {
            if(panel.searchText.length() > 0)
            {
                // The search text is appended after the resource text and followed by a closing
                // quote character.
                panel.noResultsView.setText(context.getString(R.string.no_search_results) + panel.searchText+"\"");
                panel.noResultsView.setVisibility(View.VISIBLE);
            }
            else panel.noResultsView.setVisibility(View.GONE);
            
            panel.resultsView.setVisibility(View.GONE);                
        }
        else
        {
            panel.noResultsView.setVisibility(View.GONE);                
            panel.resultsView.setVisibility(View.VISIBLE);                            
        }        
        // The first result is passed to the selection handler as if the user had chosen it.
        if(panel.autoOpenFirst && cnt > 0)
        {
            Message mm = new Message();
            mm.obj = panel.resultsAdapter.getItem(0);
            panel.selectionHandler.sendMessage(mm);
        }
        
        // If other views were placed alongside the result list, the container is reset to hold
        // only the list.
        if(panel.resultsContainer.getChildCount() > 1)
        {
            panel.resultsContainer.removeAllViews();
            panel.resultsContainer.addView(panel.resultsView);
        }
        
        panel.searching = false;                                            
    }
}
