/*
 * Reruns a page's current search with the spelling suggestion. The suggestion is put under the
 * parameter name that MedlineSearchView derives from the search's rank, and the same SearchData is
 * loaded again.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;

class SpellingClickListener implements View.OnClickListener
{
    SpellingClickListener(ResultsUpdater owner, String suggestion)
    {
        this.owner = owner;
        this.suggestion = suggestion;
    }

    final ResultsUpdater owner;
    final String suggestion;

    @Override
    public void onClick(View v)
    {
        // create a new search with the suggestion
        owner.owner.searchData.putParam(MedlineSearchView.getParamName(owner.owner.searchData.getRank()), suggestion);
        // The SearchData is changed in place and reloaded on this page, so no new page is pushed.
        owner.owner.loadSearch(owner.owner.searchData);
    }
}
