/*
 * Opens a full citation page when a row of the results list is tapped. The tapped item is read
 * from the page's adapter, wrapped in a FullCitationView, pushed onto the MedlineView page stack
 * under its identifier, and the row is marked as selected.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.widget.AdapterView;

class CitationClickListener implements AdapterView.OnItemClickListener
{
    CitationClickListener(ResultsUpdater owner)
    {
        this.owner = owner;
    }

    final ResultsUpdater owner;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Citation selected = (Citation) owner.owner.adapter.getItem(position);
        if (selected != null)
        {
            ViewHost fullCitationPage = new FullCitationView(owner.owner.activity, owner.owner.parentView, owner.owner.category, selected);
            // true makes pushPage slide the page in instead of fading it; an identifier already on
            // the query stack returns to that page instead of adding one.
            owner.owner.parentView.pushPage(fullCitationPage, selected.getIdentifier(), true);
            owner.owner.adapter.setSelection(position);
        }
    }
}
