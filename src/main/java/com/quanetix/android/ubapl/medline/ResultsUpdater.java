package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;

import java.text.NumberFormat;

/**
 * Runs on the page's handler after SearchLoader finishes and rebuilds the header, count, spelling
 * hint and list from owner.adapter. A null adapter means there is no search and hides them.
 */
class ResultsUpdater implements Handler.Callback
{
    ResultsUpdater(SearchResultsPage owner)
    {
        this.owner = owner;
    }

    final SearchResultsPage owner;

    @Override
    public boolean handleMessage(Message msg)
    {
        // hide the busy indicator
        owner.progressLayout.setVisibility(View.GONE);

        // update the favorites button; without results it is hidden
        // together with the back button

        Button favoriteButton = (Button) owner.layout.findViewById(R.id.favorite_b);

        if (owner.adapter == null)
        {
            // The back button may be absent from the layout. favorite_b, list_view and
            // spelling_layout are used without null checks and must exist.
            Button backButton = (Button) owner.layout.findViewById(R.id.back_b);
            if (backButton != null) backButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
        }
        else
        {
            favoriteButton.setVisibility(View.VISIBLE);
            owner.refresh();
        }

        // update results count

        TextView vResultsTv = (TextView) owner.layout.findViewById(R.id.results_tv);

        // on phone only...
        if (owner.activity.isTablet() == false)
        {
            TextView vResultsForTv = (TextView) owner.layout.findViewById(R.id.results_for_tv);

            // show query
            String result = (owner.adapter == null) ? null : owner.adapter.getErrorText();
            // A non-empty error text takes the place of the search string. An empty error text
            // falls back to the search string.
            String displayString = (result != null && result.length() > 0) ? result
                : ((owner.adapter == null) ? null : owner.adapter.getSearchString());

            TextView results_search_string_text_view = (TextView) owner.layout.findViewById(R.id.search_string_results_text_view);
            if (displayString != null) results_search_string_text_view.setText(displayString);
            // The "results for" label is hidden whenever an error text is shown.
            if (result != null && result.length() > 0) vResultsForTv.setVisibility(View.GONE);
        }

        // the results count view may be absent from the layout
        if (vResultsTv != null)
        {
            if (owner.adapter == null) vResultsTv.setVisibility(View.GONE);
            else
            {
                int totalCount = owner.adapter.getTotalCount();
                // A count of 0 hides the view rather than showing "(0)".
                if (totalCount > 0)
                {
                    vResultsTv.setVisibility(View.VISIBLE);
                    // The count is formatted for the default locale. For example, 12345 becomes
                    // "(12,345) " in English.
                    String text = "(" + NumberFormat.getInstance().format(totalCount) + ")";
                    vResultsTv.setText(text + " ");
                }
                else vResultsTv.setVisibility(View.GONE);
            }
        }

        // update the search string

        LinearLayout vSearchStringLayout = (LinearLayout) owner.layout.findViewById(R.id.search_string_ll);
        if (owner.adapter == null && vSearchStringLayout != null) vSearchStringLayout.setVisibility(View.GONE);
        else if (vSearchStringLayout != null)
        {
            // hide the "results for" label when there is an error text

            String errorText = owner.adapter.getErrorText();
            TextView vResultsForTv = (TextView) owner.layout.findViewById(R.id.results_for_tv);
            vResultsForTv.setVisibility((errorText == null || errorText.length() == 0) ? View.VISIBLE : View.GONE);
            TextView vSearchString = (TextView) owner.layout.findViewById(R.id.search_string_text_view);

            // if there is an error, use the error string, otherwise format
            // search string

            String searchStringInfo = (errorText != null && errorText.length() > 0) ? errorText : owner.adapter.getSearchString();

            // An empty string counts as absent and hides the whole layout.
            if (searchStringInfo != null && searchStringInfo.length() > 0)
            {
                vSearchStringLayout.setVisibility(View.VISIBLE);
                vSearchString.setText(searchStringInfo);
            }
            else vSearchStringLayout.setVisibility(View.GONE);
        }

        // set up the spelling suggestion layout
        if (owner.activity.isTablet() || !owner.activity.isTablet())
        {
            // layout
            LinearLayout vSpellingLayout = (LinearLayout) owner.layout.findViewById(R.id.spelling_layout);

            // suggestion
            String suggestion = owner.adapter != null ? owner.adapter.getSpelling() : null;

            // An empty suggestion is treated like no suggestion.
            if (suggestion != null && suggestion.length() > 0)
            {
                // show the suggested correction for the search query
                vSpellingLayout.setVisibility(View.VISIBLE);
                TextView vSpellingSuggestionTv = (TextView) owner.layout.findViewById(R.id.spelling_suggestion_tv);
                vSpellingSuggestionTv.setText(suggestion);

                // clicking the suggestion reruns the search with it
                vSpellingSuggestionTv.setOnClickListener(new SpellingClickListener(this, suggestion));
            }
            else
                // there is no suggestion
                vSpellingLayout.setVisibility(View.GONE);
        }

        // if necessary, update the adapter. if there was an error above, we
        // want to clear the list view.

        ListView listView = (ListView) owner.layout.findViewById(R.id.list_view);
        listView.setDividerHeight(0);
        if (owner.adapter == null) listView.setVisibility(View.GONE);
        else
        {
            listView.setVisibility(View.VISIBLE);
            // The adapter and both listeners are set again on every update, each bound to this
            // updater.
            listView.setAdapter(owner.adapter);
            listView.setOnItemClickListener(new CitationClickListener(this));
            listView.setOnItemLongClickListener(new CitationLongClickListener(this));
        }
        // This also refreshes every stacked page and the index listener, not just this page.
        owner.parentView.refresh();
        return false;
    }
}
