/*
 * Runs a category search on a worker thread and posts the flattened result list to a handler. It
 * searches the panel's selected categories, or every category when none is selected, and merges
 * each category's result bins by index into four grouped bins. All first-bin results from every
 * category therefore come before any second-bin ones. searchText and autoOpenFirst are read from
 * the panel during the run, and searching is set here and cleared by SearchResultHandler.
 */
package com.quanetix.android.ubapl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubapl.category.CategorySearch;

import java.util.ArrayList;
import java.util.Iterator;

class SearchTask implements Runnable
{        
    final SearchView panel;
    final Context context;
    final Handler resultHandler;

    SearchTask(SearchView p, Context c, Handler h)
    {
        panel = p;
        context = c;
        resultHandler = h;
    }
    
    public void run()
    {
        panel.searching = true;

        // The searched text is captured so that a change typed during the run can be detected
        // afterwards.
        String criteria = panel.searchText;
        ArrayList searchTerms = new ArrayList();
        ArrayList groupedTerms = new ArrayList();

        // the search is repeated while the search text changes during a run
        boolean again = true;
        while(again)
        {
                searchTerms.clear();
                groupedTerms.clear();
                // Each pass starts with fresh grouped bins, so a repeated search does not keep
                // earlier results.
                groupedTerms.add(new ArrayList());
                groupedTerms.add(new ArrayList());
                groupedTerms.add(new ArrayList());
                groupedTerms.add(new ArrayList());  // exact matches come first when asked for

                Iterator catIt = null;
                if(panel.selectedCategories.size() > 0) catIt = panel.selectedCategories.values().iterator();
                else catIt = panel.categories.values().iterator();
                
                while(catIt.hasNext())
                {
                    CategorySearch catSearch = (CategorySearch)catIt.next();
                    ArrayList searchBins = new ArrayList();
                    // Each category fills its own bin list; for example, bins [x] and [y, z] add x
                    // to grouped bin 0 and y, z to grouped bin 1.
                    int count = catSearch.loadCategories(context, searchBins, criteria, panel.autoOpenFirst);

                    int binId = 0;
                    Iterator binIt = searchBins.iterator();
                    while(binIt.hasNext())
                    {
                        ArrayList bin = (ArrayList)binIt.next();
                        ArrayList mergedBin = (ArrayList)groupedTerms.get(binId);
                        mergedBin.addAll(bin);
                        binId++;
                    }

                    // In auto-open mode a count of -1 stops the scan of further categories,
                    // keeping what was merged so far.
                    if(panel.autoOpenFirst && count == -1) break;
                }
                
                Iterator binIt = groupedTerms.iterator();
                while(binIt.hasNext())
                {
                    ArrayList bin = (ArrayList)binIt.next();
                    searchTerms.addAll(bin);
                }

                if(!panel.searchText.equals(criteria))
                {
                    Log.i("ub", "search again");
                    // A repeated search no longer opens the first result automatically.
                    panel.autoOpenFirst = false;
                    criteria = panel.searchText;
                    again = true;
                }
                else again = false;
        }    

        Message m = new Message();
        m.obj = searchTerms;
        resultHandler.sendMessage(m);
    }
}
