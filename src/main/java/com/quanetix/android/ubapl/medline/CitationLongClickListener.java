/*
 * Toggles a long-pressed result row in and out of the favorites store. The citation's isSaved
 * state picks between removing and saving it. Either way, a short toast reports the change, the
 * adapter is told to animate and redraw that row, and the MedlineView refreshes every page so the
 * favorite markers stay in step.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class CitationLongClickListener implements AdapterView.OnItemLongClickListener
{
    CitationLongClickListener(ResultsUpdater owner)
    {
        this.owner = owner;
    }

    final ResultsUpdater owner;

    // toggles the long-clicked citation in the favorites
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        String message = new String();

        Citation selected = (Citation) owner.owner.adapter.getItem(position);
        if (selected != null)
        {
            FavoritesStore store = FavoritesStore.getInstance(owner.owner.activity);
            boolean saved;
            if (selected.isSaved(owner.owner.activity))
            {
                store.remove(FavoriteAction.citation, selected.getKey(), true);
                message = "Citation removed.";
                saved = false;
            }
            else
            {
                store.save(selected, true);
                String temp = selected.getTitle();
                // Titles longer than 50 characters are cut to 50 and get an ellipsis, e.g. a
                // 72-character title shows its first 50 characters followed by "...".
                String citationTitle = temp.substring(0, Math.min(50, temp.length()));
                if (citationTitle.length() < temp.length()) citationTitle += "...";
                message = '"' + citationTitle + "\" added to favorites.";
                saved = true;
            }

            Toast toast = Toast.makeText(owner.owner.activity, message, Toast.LENGTH_SHORT);
            toast.show();

            owner.owner.adapter.setFavoriteAnimation(position, saved);
            owner.owner.adapter.notifyDataSetChanged();

            owner.owner.parentView.refresh();
        }
        // Returning true consumes the long press, so the item click listener does not also open
        // the citation.
        return true;
    }
}
