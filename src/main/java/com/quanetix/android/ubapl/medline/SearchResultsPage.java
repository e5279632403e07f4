/*
 * One search results page in a MedlineView stack. The constructor looks up the progress wheel and
 * favorite button and starts loading. loadSearch shows the wheel and starts a SearchLoader on a
 * new thread. The loader sets searchData and adapter, then messages handler, so ResultsUpdater
 * fills the views back on the thread that built the page. refresh matches the favorite button to
 * the favorites store and redraws the list.
 */
package com.quanetix.android.ubapl.medline;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.utility.AppSettings;

public class SearchResultsPage implements ViewHost
{
    /**
     * Construct with the SearchData to load into the given layout; it may be null.
     */
    public SearchResultsPage(final UBActivity activity, MedlineView parentView, LinearLayout layout, MedlineCategory category,
            SearchData searchData)
    {
        this.parentView = parentView;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.layout = layout;
        // The wheel is looked up once here; loadSearch shows it and ResultsUpdater hides it.
        progressLayout = (RelativeLayout) layout.findViewById(R.id.progress_wheel_rl);
        customerKey = AppSettings.getInstance(activity).getCustomerKey(activity);
        this.category = category;
        // Loading starts before the favorite listener is attached; until the loader sets
        // searchData, a tap on the button is ignored.
        loadSearch(searchData);

        // set on click listener for the favorite button in the list header
        Button favoriteButton = (Button) layout.findViewById(R.id.favorite_b);
        favoriteButton.setOnClickListener(new FavoriteClickListener(this, activity, favoriteButton, parentView));
    }

    final void loadSearch(SearchData searchData)
    {
        // The lock covers only showing the wheel and starting the thread; the load itself runs
        // unlocked on the new thread.
        synchronized (this)
        {
            // show the progress wheel
            progressLayout.setVisibility(View.VISIBLE);

            // A Handler made without a looper binds to the calling thread, so messages the adapter
            // posts to it are handled on that thread.
            Handler handler = new Handler(new SearchResultHandler(this));
            new Thread(new SearchLoader(this, searchData, handler)).start();
        }
    }

    public LinearLayout getLayout()
    {
        return layout;
    }

    MedlineCategory category;
    MedlineView parentView;
    CitationListAdapter adapter = null;
    SearchData searchData = null;
    String customerKey = null;
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor's loadSearch starts a loader that messages it.
     */
    Handler handler = new Handler(new ResultsUpdater(this));
    LinearLayout layout = null;
    RelativeLayout progressLayout = null;
    UBActivity activity;
    LayoutInflater inflater;

    @Override
    public void refresh()
    {
        FavoritesStore savedItems = FavoritesStore.getInstance(activity);
        Button favoriteButton = (Button) layout.findViewById(R.id.favorite_b);
        // searchData is read without a null check; ResultsUpdater calls this only when an adapter
        // exists, and SearchLoader builds one only for non-null search data.
        if (savedItems.contains(searchData.getKey(), true)) favoriteButton.setBackgroundResource(R.drawable.btn_states_medl_favorite_on);
        else favoriteButton.setBackgroundResource(R.drawable.btn_states_medl_favorite_off);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public ViewGroup getContainer()
    {
        return getLayout();
    }
}
