package com.quanetix.android.ubapl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.medline.Citation;
import com.quanetix.android.ubapl.medline.FullCitationView;
import com.quanetix.android.ubapl.medline.MedlineView;
import com.quanetix.android.ubapl.medline.SearchData;

/**
 * Activity running outside of the context of a tablet layout
 * Shows MedlineView and allows the user to back up through a search/section history
 */
public class MedlineSearchResultsActivity extends UBActivity {
	
	/**
	 * Stays null when the extras hold neither a search nor a citation. Every later use checks it.
	 */
	private MedlineView resultsView;

	/*
	 * if a result calls for us to go to an additional url, we pass it on to the results view
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a url extra is acted on. The url is forwarded as the message obj to the results
		// view, and super always runs afterwards.
		Bundle bundle = null;
		if (data != null)
			bundle = data.getExtras();
		if (bundle != null) {
			String nextUrl = bundle.getString(ExtraKey.url.name());
			if (nextUrl != null && resultsView != null) {
				Message msg = new Message();
				msg.obj = nextUrl;
				resultsView.getOverrideUrlHandler().sendMessage(msg);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/*
	 * Set up the view, sets home button enabled, and get the info that was sent along with the
	 * search intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        getAppActionBar().setDisplayHomeAsUpEnabled(true);

		// go get the info about the search and the category
		Bundle extras = getIntent().getExtras();
		// Search data takes priority over a citation, as in MedlineActivity.onCreate.
		if(extras != null){
			// get the category info
			MedlineCategory category = (MedlineCategory)extras.getParcelable(ExtraKey.category.name());
			// set up the title, icon, etc.
			getAppActionBar().setTitle(category.getName());
			getAppActionBar().setIcon(R.drawable.btn_medline_up_normal);
			
			// get the search data
			Parcelable searchParcel = extras.getParcelable(ExtraKey.search_data.name());
			if (searchParcel != null) {
				SearchData searchData = (SearchData)searchParcel;
				resultsView = new MedlineView(this, category, searchData, null);
			} else {			
				Parcelable citationParcel = extras.getParcelable(ExtraKey.medline_citation.name());
				if (citationParcel != null) {
					Citation cit = (Citation)citationParcel;
					// A citation gets a results view with no search, and the citation becomes its
					// first page.
					resultsView = new MedlineView(this, category, null, null);
					// make a view to hold the full citation content
					FullCitationView citView = new FullCitationView(this, resultsView, category, cit);
					// display it using the citation's identifier
					resultsView.pushPage(citView, cit.getIdentifier(), false);
				}
			}
		}
		// show the view
		if (resultsView != null)
			setContentView(resultsView);
	}
	

	/**
	 * Here we catch the "back" event if there IS a previous view to go back to.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// Back is consumed only while there is history to unwind. Otherwise super handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) 
				&& resultsView != null 
				&& resultsView.canGoBack()) {
			// make sure the action bar is showing as we back 
			// up through the document history
	        super.getAppActionBar().show();
			resultsView.showPreviousPage();
			processed = true;
		} else {
			// default handling
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}		
	
	/**
	 * The home button finishes this activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Home just finishes, returning to MedlineActivity without a result.
		if (item.getItemId() == android.R.id.home) {
			// we'll just finish this activity
			finish(); 
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
