/*
 * Handles the favorite button on a search results page. When the page has search data, it looks
 * the search up in the favorites store by key, then removes or saves it. It shows a toast,
 * switches the button background to the on or off drawable, and asks the MedlineView to refresh
 * all pages. A tap does nothing while the page has no search data.
 */
package com.quanetix.android.ubapl.medline;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

class FavoriteClickListener implements View.OnClickListener
{
    FavoriteClickListener(SearchResultsPage owner, UBActivity activity, Button favoriteButton, MedlineView parentView)
    {
        this.owner = owner;
        this.activity = activity;
        this.button = favoriteButton;
        this.parentView = parentView;
    }

    final SearchResultsPage owner;
    final UBActivity activity;
    final Button button;
    final MedlineView parentView;

    @Override
    public void onClick(View v)

    {
        if (owner.searchData != null)
        {
            FavoritesStore savedItems = FavoritesStore.getInstance(activity);
            String key = owner.searchData.getKey();

            // The true passed here and to remove and save is the favorite flag; SearchLoader
            // stores every loaded search with false.
            if (savedItems.contains(owner.searchData.getKey(), true))
            {
                // remove it
                savedItems.remove(FavoriteAction.search, key, true);
                Toast.makeText(activity, "Search removed from favorites.", Toast.LENGTH_LONG).show();
                button.setBackgroundResource(R.drawable.btn_states_medl_favorite_off);
            }
            else
            {
                // add it
                savedItems.save(owner.searchData, true);
                Toast.makeText(activity, "Search saved to favorites.", Toast.LENGTH_LONG).show();
                button.setBackgroundResource(R.drawable.btn_states_medl_favorite_on);
            }

            // The refresh reaches the index view and every stacked page, so their favorite buttons
            // match the store.
            parentView.refresh();
        }
    }
}
