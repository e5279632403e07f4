package com.quanetix.android.ubapl.medline;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.utility.ExternalLinkOpener;

import java.text.ParseException;

class LinkHandler implements Handler.Callback
{
    LinkHandler(MedlineView owner)
    {
        this.owner = owner;
    }

    final MedlineView owner;

    @Override
    public boolean handleMessage(Message msg)
    {
        String link = (String) msg.obj;
        Log.i("ub", "medline link: " + link);
        if (link != null)
        {
            // if a citation hotlink has been clicked
            if (Citation.isCitationUrl(link))
            {
                try
                {
                    Citation citation = new Citation(link);
                    ViewHost fullCitationPage = new FullCitationView(owner.activity, owner, owner.category, citation);
                    // false picks the fade transition; the identifier key lets a citation already
                    // on the stack be returned to instead of pushed twice.
                    owner.pushPage(fullCitationPage, citation.getIdentifier(), false);
                }
                catch (ParseException e)
                {
                    // A citation URL that fails to parse only prints a stack trace; no page opens.
                    e.printStackTrace();
                }
            }

            // or a related children hotlink has been clicked. this link will
            // actually start with
            // searchdb: and contain query params

            else if (link.startsWith("searchdb://"))
            {
                Uri linkUri = Uri.parse(link);
                // Only the query part of the URI is handed to SearchData; the scheme and host
                // serve just to select this branch.
                String query = linkUri.getQuery();

                SearchData selectedSearch = null;
                try
                {
                    selectedSearch = new SearchData(query);
                }
                catch (ParseException e)
                {
                }

                // A query that fails to parse leaves selectedSearch null, so the link is dropped
                // without any message.
                if (selectedSearch != null)
                {
                    int layoutId = (owner.activity.isTablet()) ? R.layout.medline_results_ll_tab : R.layout.medline_results_ll;
                    LinearLayout layout = (LinearLayout) owner.activity.getLayoutInflater().inflate(layoutId,
                            null);
                    SearchResultsPage searchResultsPage = new SearchResultsPage(owner.activity, owner, layout, owner.category, selectedSearch);
                    owner.pushPage(searchResultsPage, selectedSearch.getQueryOrParams(), false);
                }
            }

            // opens a related Grapherence view link
            else if (link.startsWith("viewdb://grapherence")) MedlineView.openLink(link, owner.activity, owner.category, owner.overrideUrlHandler);

            // generic Openurl link
            else if (link.startsWith("web://opurl"))
            {
                link = link.replace("web://opurl?", "");
                ExternalLinkOpener.openUrl(link, owner.activity);
            }

            // we really are just opening a web page
            else ExternalLinkOpener.openUrl(link, owner.activity);
        }
        // Returning false lets Handler go on to its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }
}
