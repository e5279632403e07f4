/*
 * Runs the search screen: builds a SearchView from the inflated search and filter layouts, and
 * shows the voice button only when some activity can handle speech recognition. Recognizer results
 * either run a search at once, when the screen was launched from the widget, or fill the search
 * field. A widget launch with voice available clicks the voice button right away. Back closes the
 * filter panel before it leaves the screen.
 */
package com.quanetix.android.ubapl;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quanetix.android.ubapl.view.SearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends UBActivity {
  private SearchView searchView;
  private boolean fromWidget = false;
  /**
   * Set when the launch intent carries a record string extra, as RecordActivity's search action
   * does.
   */
  boolean fromRecord = false;
  private Handler resultHandler = new Handler(new SearchResultCallback(this));

  /**
   * Recognizer results are identified in onActivityResult by this request code.
   */
  public static final int VOICE_REQUEST_CODE = 15589;
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data){

  	if (requestCode == SearchActivity.VOICE_REQUEST_CODE && resultCode == RESULT_OK){
      String itemName = null;
      // The first string in the recognizer's result list is taken as the spoken query; an empty or
      // missing list leaves things unchanged.
      ArrayList<String> tokens = data.getStringArrayListExtra("android.speech.extra.RESULTS");
      if (tokens != null && tokens.size() > 0){
      	itemName = tokens.get(0);
      	if (this.fromWidget)
      	  this.searchView.performSearch(itemName);
      	else
      	  ((EditText)findViewById(R.id.search_et)).setText(itemName);
      }
    }else{
	  
      Bundle b = null;
      if (data != null)
        b = data.getExtras();
      // Results carrying a goto_search extra stop here; every other result goes to the superclass.
      if (b == null || b.getString(ExtraKey.goto_search.name()) == null)
        super.onActivityResult(requestCode, resultCode, data);
  	}
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    LayoutInflater li = getLayoutInflater();
      
    LinearLayout ll = (LinearLayout)li.inflate(R.layout.search_view_ll, null);
    ImageButton voiceSearch = (ImageButton) ll.findViewById(R.id.voice_search_ib);
    
    PackageManager pm = getPackageManager();
    // An empty match list means no speech recognizer is installed, so the voice button is hidden.
    List<ResolveInfo> activities = pm.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
	  if (activities.size() == 0){
		  // voice search not supported
	    voiceSearch.setVisibility(View.GONE);
	  }else{
		  voiceSearch.setVisibility(View.VISIBLE);
	  }
    
    LinearLayout filter = (LinearLayout)li.inflate(R.layout.search_filter_ll, null);
    this.searchView = new SearchView(this, ll, filter, null, this.resultHandler, false);
    
    setContentView(this.searchView);
    
    Bundle b = getIntent().getExtras();
    if (b != null){
    	// A missing widget flag reads as false.
    	this.fromWidget = b.getBoolean(ExtraKey.widget_search.name());
    	this.fromRecord = b.getString(ExtraKey.record.name()) != null;
    }

    // Checking visibility keeps the automatic click from firing when there is no recognizer.
    if (this.fromWidget && voiceSearch.getVisibility() == View.VISIBLE){
    	voiceSearch.performClick();
    }
    ((EditText)findViewById(R.id.search_et)).requestFocus();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.searchView.isFilterVisible())) {
      this.searchView.setFilterVisible(false);
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }
  
  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		int id = item.getItemId();
		if (id == android.R.id.home){
			finish();
			handled = true;
    	} else {
		  handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Writes nothing into outState and skips the superclass call, so no view state is saved.
	 */
	@Override 
	protected void onSaveInstanceState(Bundle outState){
		
	}
	
}
