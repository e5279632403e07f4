package com.quanetix.android.ubapl;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.drawer.NavDrawer;
import com.quanetix.android.ubapl.medline.AboutButtonClickListener;
import com.quanetix.android.ubapl.medline.AboutCloseClickListener;
import com.quanetix.android.ubapl.medline.AboutSupportClickListener;
import com.quanetix.android.ubapl.medline.Citation;
import com.quanetix.android.ubapl.medline.FavoriteAction;
import com.quanetix.android.ubapl.medline.FavoritesStore;
import com.quanetix.android.ubapl.medline.FeedbackClickListener;
import com.quanetix.android.ubapl.medline.FullCitationView;
import com.quanetix.android.ubapl.medline.LearnMoreClickListener;
import com.quanetix.android.ubapl.medline.MedlineDBSavable;
import com.quanetix.android.ubapl.medline.MedlineSearchView;
import com.quanetix.android.ubapl.medline.MedlineSignInView;
import com.quanetix.android.ubapl.medline.MedlineView;
import com.quanetix.android.ubapl.medline.SearchData;
import com.quanetix.android.ubapl.medline.VideoLinkClickListener;
import com.quanetix.android.ubapl.sync.FavoritesSync;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.view.IndexView;

import java.util.ArrayList;

/**
 * Class that runs in its own activity space.
 * On tablet-type devices it shows a search results view -- and a search form/options view -- at the same time.
 */
public class MedlineActivity extends UBActivity {

	// uses an alternate layout for the sign-in prompt
	MedlineSignInView searchPrompt = null;
	// saves the user's category in this instance of the class
	MedlineCategory category = null;
	// saved search or citation passed in with the extras bundle
	MedlineDBSavable savedItem = null;
	// indicates whether this activity was launched w/out a saved favorites item in the extras bundle
	private boolean noSearchInput = false;
	// contains the search form and the results view on a tablet
	RelativeLayout searchFormContainer = null;
	/**
	 * Both containers are emptied and refilled on every call to setupTabLayout, because rotation
	 * swaps in a new layout file.
	 */
	RelativeLayout searchResultsContainer = null;
	// view used to pick search options, display from last search, etc.
	IndexView searchForm = null;
	// container for search results and full text views
	MedlineView searchResultsView = null;
	// an instance of the home/search form view
	MedlineSearchView homeView = null;
	// indicates whether this instance has already initialized
	private boolean initialized = false;
	// nav drawer for this activity
	private NavDrawer navDrawer = new NavDrawer(this);
	// Panel that displays a description of medline
	private RelativeLayout aboutLayout = null;
	// allows us to have a mode where user can remove favorites and recents
	boolean removeFavsMode = false;
	
	// handler used to respond to the spoken search voice icon, which uses an intent
	// in the case of running on a tablet, this handler does different things based on message it receives
	private Handler resultHandler = new Handler(new SearchHandlerCallback(this));
	
	// shared across the views, so that each of them can respond to a single event
	Handler searchHandler = new Handler(new CitationHandlerCallback(this));
	
	// handles events that require access to the MedlineDB
	private Handler dataHandler = new Handler(new DataHandlerCallback(this));
	// handler used for "back" events to the search results view and for click events in that view
	private Handler resultsHandler = new Handler(new ResultsHandlerCallback(this));
	
	/**
	 * Function that displays the requested search - or citation - info 
	 * in the results view
	 * @param savable the Citation or SearchData object we want to show
	 */
	void showSavable(MedlineDBSavable savable) {
		// Tablets show the item in place in the results panel. Other devices hand it to
		// MedlineSearchResultsActivity. Types other than search or citation add nothing on a
		// tablet; on a phone they start the results activity with only the category.
		if (isTablet()) {
			// if we're on a tablet, the search info should go into the search results view
			if (savable.getType() == FavoriteAction.search) {
				// The cast relies on getType() agreeing with the concrete class of the savable.
				SearchData searchData = (SearchData)savable;
				searchResultsView.showSearch(searchData);
			} else if (savable.getType() == FavoriteAction.citation && searchResultsView != null) {				
				// The citation is pushed as a page, so a later back press can return to what the
				// results view showed before.
				Citation cit = (Citation)savable;
				// make a view to hold the full citation content
				FullCitationView citView = new FullCitationView(this, searchResultsView, category, cit);
				// display it using the citation's identifier
				searchResultsView.pushPage(citView, cit.getIdentifier(), false);
			}
			// if we're not in landscape, close the form to make more room
			if (!isLandscape(this))
				searchForm.setOpen(false, true);
		} else {
			// make intent for starting the MedlineSearchResultsActivity 
			Intent intent = new Intent();
			intent.setClass(this, MedlineSearchResultsActivity.class);
			// set up the intent with either the search data or the citation
			if (savable.getType() == FavoriteAction.search) {
				SearchData searchData = (SearchData)savable;
				intent.putExtra(ExtraKey.search_data.name(), searchData);
			} else if (savable.getType() == FavoriteAction.citation) {				
				Citation cit = (Citation)savable;
				intent.putExtra(ExtraKey.medline_citation.name(), cit);
			}
			// add on the category too, then start this activity for a result
			intent.putExtra(ExtraKey.category.name(), category);
			// The request code is not inspected. On return, onActivityResult refreshes the menu
			// and, on a phone, the banner.
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Function that loads and shows the view that contains the description of MEDLINE
	 */
	private void showAboutPanel(UBActivity activity) {
		// Outside medline mode nothing is built and aboutLayout keeps its previous value. Each
		// call inflates a fresh panel and replaces the old reference.
		if (isMedlineMode(this)) {
			// inflate the layout that holds the about panel - just separating it out so it doesn't clutter up
			// the main layout file
			LayoutInflater li = activity.getLayoutInflater();
			// Inflating with a null parent means the root's layout_ attributes take effect only
			// once the panel is attached somewhere.
			aboutLayout = (RelativeLayout)li.inflate(R.layout.medl_about_rl, null);
			Button close = (Button)aboutLayout.findViewById(R.id.close_b);
			// we need to set up a listener, too, for that button
			close.setOnClickListener(new AboutCloseClickListener(homeView));
			
			// now do some on-the-fly customization of various items in the layout
			AppSettings appSettings = AppSettings.getInstance(activity);
			// These values are read once per panel build and handed to the listeners. A settings
			// change is not seen until the panel is rebuilt.
			String appBase = appSettings.getBaseUrl(activity);
			String customerKey = appSettings.getCustomerKey(activity);
			
			
			// get a handle to the content parent
			LinearLayout content = (LinearLayout)aboutLayout.findViewById(R.id.medl_about_content_ll);
			// first text, image, button
			LinearLayout confText1 = (LinearLayout)li.inflate(R.layout.medl_about_tv_and_b, null);
			// Every row comes from the same layout, so the ids tv and b repeat. The lookup must
			// run on the row just inflated, not on the activity.
			TextView tv = (TextView)confText1.findViewById(R.id.tv);
			Button b = (Button)confText1.findViewById(R.id.b);
			// get things set up
			tv.setText(R.string.medl_about_text_1);
			b.setText(R.string.medl_button_text_1);
			// need a listener for this button
			b.setOnClickListener(new AboutButtonClickListener(homeView, activity));
			// add to the layout
			content.addView(confText1);
			// add image
			ImageView image = new ImageView(activity);
			image.setImageResource(R.drawable.img_medl_video_link);
			image.setContentDescription(activity.getString(R.string.medl_video_link));
			// Views are appended in order, so the panel reads: text 1, video image, text 2, text
			// 3, feedback button.
			image.setOnClickListener(new VideoLinkClickListener(homeView, appBase, customerKey, activity));
	        //insert the image into the content layout
	        content.addView(image);
			// next text and button
			LinearLayout confText2 = (LinearLayout)li.inflate(R.layout.medl_about_tv_and_b, null);
			TextView tv2 = (TextView)confText2.findViewById(R.id.tv);
			Button b2 = (Button)confText2.findViewById(R.id.b);
			// get things set up
			tv2.setText(R.string.medl_about_text_2);
			b2.setText(R.string.medl_button_text_2);
			// need a listener for this button
			b2.setOnClickListener(new LearnMoreClickListener(homeView, appBase, customerKey, activity));
			// add to the layout
			content.addView(confText2);
			// third text and button
			LinearLayout confText3 = (LinearLayout)li.inflate(R.layout.medl_about_tv_and_b, null);
			TextView tv3 = (TextView)confText3.findViewById(R.id.tv);
			Button b3 = (Button)confText3.findViewById(R.id.b);
			// get things set up
			tv3.setText(R.string.medl_about_text_3);
			b3.setText(R.string.medl_button_text_3);
			// need a listener for this button
			b3.setOnClickListener(new AboutSupportClickListener(homeView, appBase, customerKey, activity));
			// add to the layout
			content.addView(confText3);
			// fourth text and button
			LinearLayout confText4 = (LinearLayout)li.inflate(R.layout.medl_about_tv_and_b, null);
			// The fourth row reuses the text-and-button layout but hides its text, leaving only
			// the feedback button.
			TextView tv4 = (TextView)confText4.findViewById(R.id.tv);
			Button b4 = (Button)confText4.findViewById(R.id.b);
			// get things set up
			tv4.setVisibility(View.GONE);
			b4.setText(R.string.medl_button_text_4);
			// need a listener for this button
			b4.setOnClickListener(new FeedbackClickListener(homeView, appBase, customerKey, activity));
			// add to the layout
			content.addView(confText4);
		}
	}
	
	/**
	 * This function builds the search form on the home screen.
	 */
	final void initMedlineView() {
		// Both branches create homeView, but only phones set it as content. On a tablet it is kept
		// for the menu actions that call it.
		if (isTablet()) {
			// create a new medline view - with the appropriate category, and with an intent-launching handler
			// that's shared across all of the medline views
			homeView = new MedlineSearchView(this, category, searchHandler, resultHandler, resultsHandler, dataHandler);
			// set the window to full-screen
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// lay out the search form and results panels for the tablet
			setupTabLayout();
			// start a background sync of favorites
			FavoritesSync sync = FavoritesSync.getInstance(this);
        	sync.startAsync(new Handler(new SyncHandlerCallback(this)));
		} else {
			// otherwise, we make a full-screen medline view for the regular device
			
			// first make sure the actionbar will show
			getAppActionBar().show();

	        // now show the homeView instead
	        homeView = new MedlineSearchView(this, category, searchHandler, resultHandler, resultsHandler, dataHandler);
	        setContentView(homeView);
	        // start a background sync of favorites
	        FavoritesSync sync = FavoritesSync.getInstance(this);
	        sync.startAsync(new Handler(new SyncHandlerCallbackAlt(this)));
		}
		
		// This flag gates onActivityResult, onConfigurationChanged and the menu items, all of
		// which dereference these views. It stays false while the sign-in prompt or the
		// no-connection dialog is shown.
		initialized = true;
	}

	/**
	 * This function provides special treatment for the layout when we're running this
	 * activity on a tablet-like device.
	 * A different layout is used depending on whether the device is in landscape mode.
	 */
	final void setupTabLayout() {
		// get the landscape/portrait information
		boolean landscape = isLandscape(this);
		// set the layout id based on whether we're rotated to landscape
		setContentView(landscape ? R.layout.main_medline_rl_tab_land : R.layout.main_medline_rl_tab);
		// This must follow setContentView, because the drawer views are looked up in the layout
		// just set. It repeats on every rotation since the layout is replaced.
		navDrawer.setUp(this, (DrawerLayout)findViewById(R.id.drawer_layout), (ListView)findViewById(R.id.left_drawer));
		// set up the rest
		if (isMedlineMode(this)) {
			// in landscape the "up" arrow isn't shown
			getAppActionBar().setDisplayHomeAsUpEnabled(!landscape);
			// In landscape the form panel is always laid out, so the home/up affordance that
			// toggles it is turned off.
			getAppActionBar().setHomeButtonEnabled(!landscape);
		} else {
			getAppActionBar().setDisplayHomeAsUpEnabled(true);
			getAppActionBar().setHomeButtonEnabled(true);
		}
		
		// The record view may be absent from a layout, so it is null-checked here and passed to
		// the form as it is.
		RelativeLayout recordUp = (RelativeLayout)findViewById(R.id.record_black);
		if (recordUp != null) {
			recordUp.setOnClickListener(new RecordBlackClickListener(this));
		}
		
		// The form and results views are built once and reused across rotations, so their state
		// survives. In portrait the form starts open only when no saved item was passed in.
		if (searchForm == null) {
			// make the search form view and the results view
			searchForm = new IndexView(category, this, null, null, null, searchHandler, null, resultHandler, null, recordUp, dataHandler);
			searchResultsView = new MedlineView(this, category, null, searchForm);
			// in portrait, open the panel when no search was passed in
			if (!landscape)
				searchForm.setOpen(noSearchInput, true);
		} else {
			searchForm.refresh(this);
			searchForm.setRecordBlack(recordUp);
		}
		
		searchFormContainer = (RelativeLayout)findViewById(R.id.search_form_rl);
		// The new layout's containers are emptied before the shared views are added to them.
		searchFormContainer.removeAllViews();
		searchFormContainer.addView(searchForm);
		searchResultsContainer = (RelativeLayout)findViewById(R.id.search_results_layout_lrg);
		searchResultsContainer.removeAllViews();
		searchResultsContainer.addView(searchResultsView);
	}

	/**
	 * This method overrides the method in our base class because we may need to put
	 * the results of a spoken search into the search text.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The menu is refreshed before any early return, so the recent-items count reflects what
		// happened in the returning activity.
		refreshOptionsMenu();
		
		// check if the user is coming back here from a spoken search
		if (initialized) {
			// A voice result is used only after initialization. It returns without calling super,
			// so the base class never sees it.
			if (requestCode == SearchActivity.VOICE_REQUEST_CODE && resultCode == RESULT_OK) {
			    // get the text results from the intent to search the text string
			    ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			    // A null or empty match list is ignored. Otherwise only the first match is used.
			    if (textMatchList != null && textMatchList.size() > 0) {
			    	if (isTablet()) {
			    		// in this case, the first result is displayed in the search form box
			    		searchForm.setSearchText(textMatchList.get(0));
			    	} else 
			    		homeView.setSearchText(textMatchList.get(0));
			    }
			    return;
			} else {
				if (!isTablet())
					homeView.updateBanner(this);
			}
		}
		
		// Every result except a handled voice result reaches the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * This method handles re-orientation or other significant configuration changes that 
	 * happen while the activity is running.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Before initialization there are no panels to rebuild, so configuration changes only
		// reach super.
		if (initialized) {
			if (isTablet()) {
				// The reused views must be detached from the old containers first. Adding a view
				// that still has a parent throws IllegalStateException.
				searchFormContainer.removeAllViews();
				searchResultsContainer.removeAllViews();
				setupTabLayout();
				if (searchForm != null) {
					searchForm.applyConfiguration(newConfig);
				}
			} else {
				// On a phone the existing homeView is re-laid out rather than rebuilt.
				homeView.layoutViews(this);
			}
			refreshOptionsMenu();
		}
	}

	/**
	 * On startup, save the category info and build the form, depending on whether we are in 
	 * the medline category and whether the user has signed in yet.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// make sure we only use landscape mode on the Kindle
		if (isKindle) {
			// isKindle comes from the base class. This fixes the orientation before any layout is
			// chosen.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		getAppActionBar().show();
		refreshOptionsMenu();
		
		// if we have no internet connection at all, we obviously can't do anything here
		if (getNetworkType(this) == -1) {
			// A network type of -1 means no connection. Only the dialog is shown and initialized
			// stays false.
			buildNoConnectionDialog(this, null, true).show();
		} else {
			// if we did not get a saved item in our extras bundle, we have started a new search
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				// get the data object that contains info about the kind of item we are saving
				savedItem = (MedlineDBSavable)extras.get(ExtraKey.search_data.name());
				if (savedItem == null) {
					savedItem = (MedlineDBSavable)extras.get(ExtraKey.medline_citation.name());
					if (savedItem == null)
						noSearchInput = true;
				}
	
				// When an item is passed in, the keyboard for the search form would only get in
				// the way.
				if (!noSearchInput) {
					// keep the soft keyboard hidden
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
				
				// now make sure we get the current medl category info
				category = (MedlineCategory)extras.get(ExtraKey.category.name());
			}
			// set up the title, icon, etc.
			getAppActionBar().setTitle(category.getName());
			
			getAppActionBar().setIcon(R.drawable.btn_medline_up_normal);
			
			// now - we check to see whether we are configured
			// we can make this check quickly based on the stored customer key
			if (isMedlineMode(this)) {
				// A missing or empty customer key means the user has not signed in. The prompt
				// replaces the content and initMedlineView is skipped.
				String uname = AppSettings.getInstance(this).getCustomerKey(this);
				if (uname == null || uname.length() == 0) {
					// make a new prompt-based panel that'll provide the sign-in elements
					searchPrompt = new MedlineSignInView(this, new Handler(new PromptHandlerCallback(this)));
					// put in the prompt to log in
					setContentView(searchPrompt);
					// keep the soft keyboard hidden
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// we are not ready to proceed with the initialization since the user has to sign in first
					return;
				}
			} else {
				// Outside medline mode the up arrow is always enabled, matching setupTabLayout.
				getAppActionBar().setDisplayHomeAsUpEnabled(true);
				getAppActionBar().setHomeButtonEnabled(true);
			}
			
			// do the main initialization of this activity
			initMedlineView();
		}
	}
	
	/**
	 * Create the menu options used with this activity, depending on whether we are on a tablet or not
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The home item is added only outside medline mode: a visible menu item on tablets, an
		// added action on phones.
		if (!isMedlineMode(this)) {
			if (isTablet()) {
				// only have the home button
				menu.findItem(R.id.home_button).setVisible(true);
			} else {
				// set the action bar so it has a home button for the phone-like versions
				addMenuItem(menu, MenuAction.home, getString(R.string.action_home_button), 
						R.drawable.btn_home_normal);
			}
		}
		// user cannot search from this place, though we do show the initial option, embedded
		// within the category's search form
		menu.findItem(R.id.action_search).setVisible(false);
		// The sign-in prompt screen never shows the about item.
		if (isMedlineMode(this) && initialized) {
			// only show the about item once the activity is initialized
			menu.findItem(R.id.action_medl_about).setVisible(true);
		}
		// show recently viewed when there are any
		menu.findItem(R.id.action_medl_recent).setVisible(
				FavoritesStore.getInstance(this).getCount(false) > 0);
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Someone pressed a key...
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is offered in order to the sign-in prompt, the tablet form selection, the tablet
		// results history and the phone form selection. Only if none takes it does super see it.
		boolean processed = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// if we have the prompt displayed, it gets the first chance to handle "back"
			if (searchPrompt != null && searchPrompt.handleBack()){
				processed = true;
			} else if (isTablet()) {
				// if the search form is open and one of the input fields is selected, "back" just unselects it
				if (searchForm != null && searchForm.isSelectionActive())
					processed = true;
				// otherwise, a "back" press will be ignored unless
				// we have confirmed that there's another page to go back to
				else if (searchResultsView != null && searchResultsView.canGoBack()) {
					// Results history is unwound only when canGoBack confirms there is a previous
					// page.
					searchResultsView.showPreviousPage();
					processed = true;
				}
			} else {
				// we have navigated to a regular device's full-screen home view - 
				// if the search form has something selected, the first "back" press just unselects it
				if (homeView != null && homeView.isSelectionActive()) {
					processed = true;
				}				
			}
		}
		if (!processed)
			processed = super.onKeyDown(keyCode, event);
		return processed;
    }

	/**
	 * This function handles item selection for the various options available to the user
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The empty branches consume the home press without acting, either because the drawer
		// toggle handled it or because there is nothing to do. Only the final branch finishes the
		// activity.
		boolean handled = true;
		int id = item.getItemId();
		// react to most of the menu options here
		if (id == android.R.id.home) {
			// reveal the search form if it's not already out
			if (isTablet() && !isLandscape(this) && !searchForm.isOpen()) {
				// open the panel
				searchForm.setOpen(true,  false);
			} else if (isMedlineMode(this) && isTablet() && !isLandscape(this) && searchForm.isOpen()) {
			} else if (isMedlineMode(this) && navDrawer.getDrawerToggle() == null) {
			} else if (isMedlineMode(this) && navDrawer.getDrawerToggle().onOptionsItemSelected(item)) {
			} else {
				// quit the MedlineActivity and mark this as a home-button action
				Intent intent = new Intent();
				// Result code 1 plus the go_home extra marks this finish as a home request for the
				// launching activity.
				intent.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
				setResult(1, intent);
				finish(); 
			} 
		} else if (id == R.id.action_search) {
			// searching is done from the form, nothing to do here
		} else if (id == R.id.action_medl_recent) {
			// show the list of recently-viewed items in the search form
			homeView.showRecentlyViewed(this, homeView.getSubmitHandler());
		} else if (id == R.id.action_medl_about) {
			// The flag is set before the about click is forwarded, so the views can see it.
			homeView.setShowingMedlAbout(true);
			// show the brief blurb about what MEDLINE can do for the user
			if (isTablet()) {
				searchForm.clickAboutButton();
			} else {
				showAboutPanel(this);
				homeView.clickAboutButton();
				homeView.layoutViews(this);
			}
		} else if (id == R.id.back_button) {
			// This branch calls canGoBack before paging back.
			if (searchResultsView.canGoBack())
				searchResultsView.showPreviousPage();
		} else if (id == R.id.action_remove_medl_favs) {
			// just tell the form to clear all current selections
			if (isTablet())
				searchForm.clearSelection();
			else
				homeView.clearSelection();
		} else 
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Here we show or hide any of the menu item options based on the context and the current
	 * settings in place for this activity.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// control which items get visible depending on what we're doing
		menu.findItem(R.id.home_button).setVisible(!removeFavsMode);
		// control which items get visible depending on what we're doing
		menu.findItem(R.id.action_remove_medl_favs).setVisible(removeFavsMode);
		// removeFavsMode swaps the home button for the remove item and hides about and recent.
		// Those two also stay hidden until the activity is initialized.
		if (isMedlineMode(this))
			menu.findItem(R.id.action_medl_about).setVisible(!removeFavsMode && initialized);
		// only show the recently viewed when not in removeFavsMode, and not on the sign-in prompt
		menu.findItem(R.id.action_medl_recent).setVisible(
				FavoritesStore.getInstance(this).getCount(false) > 0 && !removeFavsMode && initialized);
		return super.onPrepareOptionsMenu(menu);
	}
	
}
