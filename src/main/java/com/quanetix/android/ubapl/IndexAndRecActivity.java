/*
 * Shows a category's index beside a record pane, or a flashcard study pane for grasp categories,
 * and routes menu, up and back-key actions between the two. onCreate reads the intent extras to
 * choose the category and starting record. It then calls loadContentView to inflate the
 * orientation's layout and build the views, and refreshContent to update the index and the options
 * menu. onConfigurationChanged repeats both calls with null arguments, so the existing indexView,
 * recordView and graspStudyView are kept and only re-attached to the new layout. Each Handler
 * field wraps a callback class given this activity, and is passed to the views or the
 * ConnectionWatcher so their messages come back here. The remaining methods build and size popup
 * dialogs for search, links, cross-links, headings and glimpses.
 */
package com.quanetix.android.ubapl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quanetix.android.ubapl.adapters.RecordListAdapter;
import com.quanetix.android.ubapl.cache.CategoryIcon;
import com.quanetix.android.ubapl.category.Category;
import com.quanetix.android.ubapl.category.ContentCategory;
import com.quanetix.android.ubapl.category.FavoritesCategory;
import com.quanetix.android.ubapl.category.GraspCategory;
import com.quanetix.android.ubapl.category.HistoryCategory;
import com.quanetix.android.ubapl.category.JournalCategory;
import com.quanetix.android.ubapl.category.NotesCategory;
import com.quanetix.android.ubapl.category.WebCategory;
import com.quanetix.android.ubapl.data.ContentEntry;
import com.quanetix.android.ubapl.data.ResourceLoader2;
import com.quanetix.android.ubapl.drawer.NavDrawer;
import com.quanetix.android.ubapl.glimpse.ConnectionWatcher;
import com.quanetix.android.ubapl.record.IndexRecord;
import com.quanetix.android.ubapl.record.Record;
import com.quanetix.android.ubapl.utility.AppSettings;
import com.quanetix.android.ubapl.utility.ExternalLinkOpener;
import com.quanetix.android.ubapl.view.HeadingListView;
import com.quanetix.android.ubapl.view.ListSource;
import com.quanetix.android.ubapl.view.WebPageView;

import java.util.ArrayList;

/**
 * Whether recordView or graspStudyView exists is fixed by the first loadContentView call, and most
 * menu methods return early while recordView or indexView is null.
 */
public class IndexAndRecActivity extends UBActivity {
	
	/**
	 * Set in onCreate from the record extra's category or the category extra, or replaced by a
	 * history or favorites category when that extra is present; a JournalCategory changes how the
	 * back item steps.
	 */
	Category currentCategory;
	private NavDrawer navDrawer;
	/**
	 * Container that holds indexView; it is null until loadContentView first creates the index
	 * view, so onConfigurationChanged uses non-null to mean the view needs re-attaching.
	 */
	private RelativeLayout indexLayout = null;
	
	/**
	 * Each of these views is created at most once in loadContentView and reused across layout
	 * reloads, so its state survives rotation.
	 */
	com.quanetix.android.ubapl.view.IndexView indexView = null;
	com.quanetix.android.ubapl.view.RecordView recordView = null;
	com.quanetix.android.ubapl.view.FlashcardStudyView graspStudyView = null;
	
	private Button backButton = null;
	private Button forwardButton = null;

	/**
	 * Null when the watcher reports it is not enabled, so non-null means glimpses are available;
	 * it is unregistered in onDestroy.
	 */
	private ConnectionWatcher glimpseLoader = null;
	/**
	 * Kept so onConfigurationChanged can dismiss a glimpse whose size was computed for the old
	 * orientation.
	 */
	Dialog glimpseDialog = null;
	
	boolean refreshPending = false;

	/**
	 * Built in onCreateDialog for the search dialog; the voice result and the search menu item
	 * both use it.
	 */
	com.quanetix.android.ubapl.view.SearchView searchView = null;
	
	/**
	 * Read from the enable_top_back extra and OR-ed with recordView.canGoBack() to enable the back
	 * item; when the record history is empty, the back item then finishes the activity.
	 */
	private boolean enableTopBack = false; // true if back button should be enabled after reaching the front
	
	/**
	 * Set in loadContentView's grasp branch; it hides back and forward, and lets
	 * onOptionsItemSelected proceed without recordView.
	 */
	private boolean isGraspStudy = false;
	/**
	 * Set when the favorites_or_history_or_notes extra is present; the up button then just
	 * finishes instead of navigating the index.
	 */
	private boolean fromFavoritesOrHistory = false;
	
	/**
	 * Handler(Callback) binds to the looper of the constructing thread, which for field
	 * initializers is the activity's main thread; this one goes to the ConnectionWatcher.
	 */
	private Handler glimpseHandler = new Handler(new GlimpseCallback(this));
	
	/**
	 * Passed to RecordView together with recordHandler and indexHandler.
	 */
	private Handler tabHandler = new Handler(new TabCallback(this));
	
	/**
	 * Shared by IndexView and RecordView, so both can post to the same callback.
	 */
	private Handler indexHandler = new Handler(new IndexCallback(this));
	
	/**
	 * Passed to IndexView as its first handler, with the page, link, selection, content and nav
	 * handlers below.
	 */
	private Handler indexCallbackHandler = new Handler(new IndexEventCallback(this));
	
	/**
	 * Package-visible and given to the ConnectionWatcher, RecordView and FlashcardStudyView.
	 */
	Handler sharedHandler = new Handler(new SharedCallback(this));
	
	private Handler notifyHandler = new Handler(new NotifyCallback(this));
	
	private Handler recordHandler = new Handler(new RecordCallback(this));
	
	private Handler pageHandler = new Handler(new PageCallback(this));
	
	private Handler contentHandler = new Handler(new ContentCallback(this));
	
	private Handler linkHandler = new Handler(new LinkCallback(this));
	
	private Handler selectionHandler = new Handler(new SelectionCallback(this));
	
	private Handler navHandler = new Handler(new NavCallback(this));
	
	/**
	 * Only FlashcardStudyView receives this one.
	 */
	private Handler graspHandler = new Handler(new GraspCallback(this));
	
	private Handler dismissHandler = new Handler(new DismissCallback(this));

	
    @Override
	public void onConfigurationChanged(Configuration config) {
	    super.onConfigurationChanged(config);
	    
		// setContentView inside replaces the whole view tree, so every view found before this call
		// belongs to the discarded layout.
		loadContentView(null, null);
		indexView.refresh(this);
		
        // indexView still sits in the old container; removeAllViews detaches it, because addView
        // throws IllegalStateException for a view that already has a parent.
        if(indexLayout != null) {
            // The black overlay is looked up in the new layout because the index view's previous
            // one was discarded.
            RelativeLayout recordBlack = (RelativeLayout)findViewById(R.id.record_black);
            indexView.setRecordBlack(recordBlack);
	    	indexLayout.removeAllViews();
	    	indexLayout = (RelativeLayout)findViewById(R.id.index_layout);
	        indexLayout.addView(indexView, new ViewGroup.LayoutParams(
	        	      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        
        // Re-adds the index view if update reports a change, and invalidates the menu so back and
        // forward match the current history.
        refreshContent(null, null);
        
        // The glimpse dialog's size was half the old width and the old height minus 100, so it
        // would not fit the new orientation.
        if(glimpseDialog != null && glimpseDialog.isShowing()) glimpseDialog.dismiss();
        
        indexView.applyConfiguration(config);
        
        // In portrait the index panel is closed; landscape keeps whatever applyConfiguration set.
        if(!isLandscape(this)) indexView.setOpen(false, true);
        
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent results) {
		// resultReceived is inherited; it is only marked once the app is ready for main.
		if(isReadyForMain(this)) resultReceived = true;
	    // RecognizerIntent returns matches ordered by confidence, so the first one fills the
	    // search box and the search dialog is shown again. Voice results are not passed to the
	    // superclass.
	    if(requestCode == SearchActivity.VOICE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> suggest = results.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(suggest != null && suggest.size() > 0) {
				searchView.setSearchText(suggest.get(0));
				showDialog(DialogId.search.ordinal());
			}
	    } else {
	    	// Results for defaultRequestCode reload both views before the superclass handles the
	    	// result.
	    	if(requestCode == defaultRequestCode) {
	    		indexView.reload();
	    		recordView.reload();
	    	}
	        super.onActivityResult(requestCode, resultCode, results);
	    }
	}

	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		navDrawer = new NavDrawer(getApplicationContext());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Hides the status bar for the whole activity.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Bundle extras = getIntent().getExtras();
		Record record = null;
		boolean goDirectToRecord = false;
		// With no extras nothing is built; both views stay null, so menus return early and any
		// option item finishes the activity.
		if (extras != null) {
			// A record extra takes priority: its category is used and the index is not opened.
			record = (Record)extras.get(ExtraKey.record.name());
			if(record != null) {
				currentCategory = record.getCategory(this);
				goDirectToRecord = true;
			} else {
				currentCategory = (Category)extras.get(ExtraKey.category.name());
				// For a content category the index record of that category becomes the starting
				// record.
				if(currentCategory != null && currentCategory instanceof ContentCategory) {
					record = IndexRecord.fromCategory(this, (ContentCategory)currentCategory);
				}

				if(currentCategory != null) {
					if(currentCategory instanceof GraspCategory)
						getSupportActionBar().setIcon(R.drawable.grasp_category_icon);
					else {
						CategoryIcon catIcon = new CategoryIcon(this,
								currentCategory.getName(), -1, false);
						getSupportActionBar().setIcon(catIcon.getScaledIcon());
					}
				}
			}
			
			ListSource listSource = null;
			// This extra overrides the category chosen above: for example, an int equal to
			// ListSource.history.ordinal() gives a HistoryCategory, and any other list source,
			// notes included, gives a FavoritesCategory.
			if(extras.containsKey(ExtraKey.favorites_or_history_or_notes.name())) {
				fromFavoritesOrHistory = true;
				getSupportActionBar().setIcon(R.drawable.ic_launcher);
				// An int outside the ListSource range throws ArrayIndexOutOfBoundsException.
				listSource = ListSource.values()[extras.getInt(ExtraKey.favorites_or_history_or_notes.name())];
				currentCategory = listSource == ListSource.history ? new HistoryCategory(this) : new FavoritesCategory(this); 
			}
			if(currentCategory != null) {
				// web categories are opened outside of this activity
				if(currentCategory instanceof WebCategory) {
					String url = ((WebCategory)currentCategory).getUrl();
					ExternalLinkOpener.openUrl(url, this);
					// Nothing is inflated for a web category; the activity finishes right after
					// the URL is handed off.
					finish();
				} else {
					enableTopBack = extras.getBoolean(ExtraKey.enable_top_back.name());
					// Must run before refreshContent, which dereferences indexView.
					loadContentView(currentCategory, listSource);
					glimpseLoader = new ConnectionWatcher(this, glimpseHandler, sharedHandler);
					// Dropping a disabled watcher makes null the single "glimpses off" signal
					// checked by the context menu and onDestroy.
					if(!glimpseLoader.isEnabled()) glimpseLoader = null;
					// In grasp mode recordView is null, so the starting record is not applied.
					if(recordView != null) recordView.setRecord(record);
					
					refreshContent(currentCategory, listSource);
					// A deck_id extra only applies in grasp mode, and counts as going straight to
					// content, so the index stays closed.
					if(graspStudyView != null && extras.containsKey(ExtraKey.deck_id.name())) {
						graspStudyView.setDeck(com.quanetix.android.ubapl.cardbox.Deck.loadDeck(this, (GraspCategory)currentCategory, extras.getInt(ExtraKey.deck_id.name())));
						goDirectToRecord = true;
					}
					if(!goDirectToRecord) indexView.setOpen(true, true);
				}
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// No context menu until both views exist, which never happens in grasp mode.
		if(recordView == null || indexView == null) return;
		
		if(glimpseLoader != null)
			Toast.makeText(this, getString(R.string.copy_text), Toast.LENGTH_LONG).show();
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	
	/**
	 * The id is a DialogId ordinal; showDialog caches each created dialog, so the search view
	 * built here is reused and cleared before each search.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
    	DialogId dialogId = DialogId.values()[id];
    	Dialog dialog;
    	LinearLayout viewTab;
    	WindowManager.LayoutParams wmlp;
    	switch (dialogId) {
		case no_connection:
			dialog = buildDefaultNoConnection(this);
			break;
		case search:
			viewTab = (LinearLayout)getLayoutInflater().inflate(R.layout.search_view_ll_tab, null);
	    	LinearLayout filterTab = (LinearLayout)getLayoutInflater().inflate(R.layout.search_filter_ll_tab, null);
	    	dialog = new Dialog(this, R.style.right_arrow_dialog_style);
	    	searchView = new com.quanetix.android.ubapl.view.SearchView(this, viewTab, filterTab, null, new Handler(new SearchCallback(this)), false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(searchView);
			dialog.setCanceledOnTouchOutside(true);
			wmlp = dialog.getWindow().getAttributes();
			
			// Sizes are in inches and offsets in density-scaled dp; at 320 dpi, scale is 2, so the
			// dialog is 640 by 800 px, placed 20 px from the right and 74 px from the top.
			DisplayMetrics metrics = getDisplayMetrics(this);
			float scale = metrics.densityDpi/160f;
	        wmlp.width = 2 * metrics.densityDpi;
	        wmlp.height = (int)(2.5 * metrics.densityDpi);
			wmlp.x = (int)(10 * scale);
			wmlp.y = (int)(37 * scale);
			wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
			
			wmlp.dimAmount=0.5f;
			wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			dialog.getWindow().setAttributes(wmlp);
			// Keeps the soft keyboard up whenever the search dialog has focus.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(recordView == null || indexView == null) return true;

		getMenuInflater().inflate(R.menu.main, menu);
		// The write-record item is shown only for the UB Android app or in-house builds.
		if(isUbAndroidApp() || isInhouseBuild(this)) {
			menu.findItem(R.id.action_write_record).setVisible(true);
		}
        if(!isGraspStudy) {
    		menu.findItem(R.id.back_button).setVisible(true);
    		menu.findItem(R.id.forward_button).setVisible(true);
    		// Same enablement rule as onPrepareOptionsMenu and refreshContent.
    		boolean isBackEnabled = recordView.canGoBack() || enableTopBack;
			boolean isForwardEnabled = recordView.canGoForward();
			menu.findItem(R.id.forward_button).setEnabled(isForwardEnabled);
			menu.findItem(R.id.back_button).setEnabled(isBackEnabled);
        }
        
        // Before the app is ready for main a home item is shown; afterwards the update-content
        // action is added instead.
        if(!UBActivity.isReadyForMain(getApplicationContext())) {
            menu.findItem(R.id.home_button).setVisible(true);
        }
        
        if(UBActivity.isReadyForMain(getApplicationContext())) {
    	    addMenuItem(menu, MenuAction.update_content, getString(R.string.settings_title_update), R.drawable.settings_update);
        }
        
		// hasJournalRecord uses the same lookup as openCategory, so the item appears only when
		// that method has a URL to open.
		if(indexView.getCategory() instanceof JournalCategory && hasJournalRecord())
			menu.findItem(R.id.action_add_remove_journal).setVisible(true);
		
		super.onCreateOptionsMenu(menu);
    	// The find-on-page action is only added above API 10.
    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
    		addMenuItem(menu, MenuAction.find_on_page, getString(R.string.find), R.drawable.search_icon);
		return true;
	}
	
	@Override
	public void onDestroy() {
	    if(glimpseLoader != null) {
	    	glimpseLoader.unregister();
	    }
	    super.onDestroy();
	    
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the record history first, then through the index if it is open;
		// otherwise the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK ) {
			if(recordView != null && recordView.canGoBack()) {
				recordView.goBack();
				return true;
			} else if(indexView != null && indexView.isOpen()) {
				if(indexView.navigateBack()) return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without both views and outside grasp mode, any item just closes the activity.
		if((recordView == null || indexView == null) && !isGraspStudy) {
			finish();
			return true;
		}
		
		boolean retVal = true;

		int id = item.getItemId();
			
		if(id == R.id.back_button) {
			if(recordView != null && recordView.canGoBack()) {  
				recordView.goBack();
				// In a journal category one back press steps two history entries.
				if(currentCategory instanceof JournalCategory)
					recordView.goBack();
			}
			else if(enableTopBack) finish();
		} else if(id == R.id.forward_button) recordView.goForward();
	    else if(id == R.id.home_button) {
	    	if(!isReadyForMain(this)) {
			    Intent data = new Intent();
			    data.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
			    // Result code 1 with the go_home extra is handed to the starting activity before
			    // finishing.
			    setResult(1, data);
			    finish();
	    	} else {
	    		// Once the app is ready for main, the home item only hides itself.
	    		item.setVisible(false);
	    	}
		} else if(id == R.id.action_search) {
			if(searchView != null) searchView.clearSearch();
			showDialog(DialogId.search.ordinal());

		} else if(id == R.id.action_write_record) {
				recordView.getRecord().exportContent(getApplicationContext());
				
		} else if(id == android.R.id.home) { // home button
			if(isReadyForMain(getApplicationContext()) && fromFavoritesOrHistory) {
				finish();
			} else if(isReadyForMain(getApplicationContext()) && !indexView.canGoBack()) {
				if(! isLandscape(this) && !indexView.isOpen())
					indexView.setOpen(true, false);
			} else if(isTablet() && !isLandscape(this) && !indexView.isOpen())
				indexView.setOpen(true, false);
			else if(indexView.getCategory() instanceof JournalCategory || fromFavoritesOrHistory || isGraspStudy || !indexView.canGoBack()) {
				Intent data = new Intent();
			    data.putExtra(ExtraKey.go_home.name(), ExtraKey.go_home.name());
			    setResult(1, data);
				finish();
			} else indexView.navigateBack();
			
		} else if(id == R.id.action_add_remove_journal) {
			openCategory(indexView.getCategory());
		}
		
	    else { // remaining ids are MenuAction ordinals
			// Any id not matched above must be a valid MenuAction ordinal, or values()[id] throws
			// ArrayIndexOutOfBoundsException.
			MenuAction action = MenuAction.values()[item.getItemId()];
			switch(action) {
			case find_on_page:
				recordView.showFindOnPage();
				break;
			case update_content:
				checkUpdateNow();
				break;
			default:
				break;
			}
			// Only MenuAction items are also passed to the superclass.
			retVal = super.onOptionsItemSelected(item);
		}

	    return retVal;
	}
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Called each time the menu opens, so back and forward enablement is recomputed here
		// rather than only at creation.
		if(recordView == null || indexView == null) return true;
		
		// update back/forward items each time they're viewed
		super.onPrepareOptionsMenu(menu);
		if(!isGraspStudy) {
			boolean isBackEnabled = recordView.canGoBack() || enableTopBack;
			boolean isForwardEnabled = recordView.canGoForward();
			menu.findItem(R.id.forward_button).setEnabled(isForwardEnabled);
			menu.findItem(R.id.back_button).setEnabled(isBackEnabled);
		}
		
		return true;
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	private void openCategory(Category category) {
		// Looks up the category's "UAL" entry; if none exists nothing happens.
		ContentEntry ce = ResourceLoader2.getInstance(this).findEntry(this, category.getName(), "UAL");
		if(ce != null) {
			// %id% in the stored URL is replaced with the customer key from AppSettings.
			String url = ce.getValue().replace("%id%", AppSettings.getInstance(this).getCustomerKey(this));
			// A network type of -1 shows the no-connection dialog instead of opening the page.
			if(UBActivity.getNetworkType(this) == -1)
				UBActivity.buildDefaultNoConnection(this).show();
			else {
				if(isTablet()) {
			        Dialog webDialog = new Dialog(this);
			        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        WebPageView wpv = new WebPageView(this, url);
			        webDialog.setContentView(wpv.getLayout());
				    webDialog.setCanceledOnTouchOutside(true);
					webDialog.setOnDismissListener(new WebDialogDismissListener(this));
				    
			        WindowManager.LayoutParams wmlp = webDialog.getWindow().getAttributes();
			        DisplayMetrics metrics = UBActivity.getDisplayMetrics(this);
			        // The dialog is square, with a side 70 px shorter than the screen's short
			        // side; on a 1200 by 1920 screen it is 1130 px.
			        int dialogWidth = Math.min(metrics.widthPixels, metrics.heightPixels) - 70;
			        wmlp.gravity = Gravity.CENTER;
			        wmlp.width = dialogWidth;
			        wmlp.height = dialogWidth;
			        wmlp.dimAmount = 0.5f;
					wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
					webDialog.getWindow().setAttributes(wmlp);
				    webDialog.show();
				} else {
			        Intent intent = new Intent();
			        intent.putExtra(ExtraKey.category.name(), category);
			        intent.putExtra(ExtraKey.url.name(), url);
			        intent.setClass(this, WebActivity.class);
			        // On phones the page opens in WebActivity with request code 0, carrying both
			        // the category and the URL.
			        startActivityForResult(intent, 0);
				}
			}
	    }
	}
	
	// Loads the main content view; used at launch and on orientation change.
	private void loadContentView(Category launchCategory, ListSource launchList) {
		
		// History, favorites and notes show the app name as title, other categories their own
		// name; a null category leaves the title unchanged.
		if(launchCategory != null) {
			if(launchCategory instanceof HistoryCategory || launchCategory instanceof FavoritesCategory || launchCategory instanceof NotesCategory) {
				String appName = getResources().getString(R.string.app_name);
				getSupportActionBar().setTitle(appName);
			} else getSupportActionBar().setTitle(launchCategory.getName());
		}
		setContentView(isLandscape(this) ? 
				R.layout.index_and_rec_activity_land : R.layout.index_and_rec_activity);
		
		// The up arrow is only shown in portrait, and only once the app is ready for main.
		if(isReadyForMain(getApplicationContext())) getSupportActionBar().setDisplayHomeAsUpEnabled(!isLandscape(this));
		
	    DrawerLayout navigationDrawer = (DrawerLayout)findViewById(R.id.drawer_layout);
	    ListView drawerList = (ListView)findViewById(R.id.left_drawer);
	    // The drawer's list view is removed from the inflated layout, so this activity shows no
	    // side drawer list.
	    navigationDrawer.removeView(drawerList);
        
        LayoutInflater inflater = getLayoutInflater();
	        
		RelativeLayout recordLayout = (RelativeLayout)findViewById(R.id.record_layout);
	
        RelativeLayout recordBlack = (RelativeLayout)findViewById(R.id.record_black);
        // Only the first call creates and attaches the index view; later calls refresh it, and
        // onConfigurationChanged re-attaches it.
        if(indexView == null) {
        	indexView = new com.quanetix.android.ubapl.view.IndexView(launchCategory, this, indexCallbackHandler, pageHandler, linkHandler, selectionHandler, contentHandler,
        			navHandler, launchList, recordBlack, indexHandler);
	        indexLayout = (RelativeLayout)findViewById(R.id.index_layout);
	        indexLayout.removeAllViews();
	        indexLayout.addView(indexView, new ViewGroup.LayoutParams(
	        	      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		} else indexView.refresh(this);
	        
		// Reads as a GraspCategory or (null and a study view exists): a reload with null args
		// keeps grasp mode once it started, and otherwise falls to the record branch.
		if(launchCategory instanceof GraspCategory || launchCategory == null && graspStudyView != null) {
			isGraspStudy = true;
			// This local LinearLayout shadows the FlashcardStudyView field, which is reached
			// through this.graspStudyView.
			LinearLayout graspStudyView = (LinearLayout)inflater.inflate(R.layout.grasp_study_view_ll_tab, null);
			recordLayout.addView(graspStudyView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// The study view is created once; later calls only run setupLayout on the newly
			// inflated tab.
			if(this.graspStudyView == null)
			this.graspStudyView = new com.quanetix.android.ubapl.view.FlashcardStudyView(this, (GraspCategory)launchCategory, graspStudyView, sharedHandler, graspHandler);
			this.graspStudyView.setupLayout(graspStudyView, com.quanetix.android.ubapl.view.RecordView.getDisplayOptions(this));
        } else {
        	LinearLayout recordTab = (LinearLayout)inflater.inflate(R.layout.record_view_ll_tab, null);
            recordLayout.addView(recordTab, new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The record view is created once; on reloads it is given the new tab before attach is
            // called.
            if(recordView == null) {
                recordView = new com.quanetix.android.ubapl.view.RecordView(this, recordTab, sharedHandler, recordHandler, indexHandler, tabHandler);
            } else recordView.setLayout(recordTab);
            
            recordView.attach(this);
        	
		}
	}

	/**
	 * Lists the links in data; the listener gets the same list and the dialog so it can dismiss it
	 * after a choice.
	 */
	void showLinkMenu(ArrayList data) {
		Dialog dialog = new Dialog(this, R.style.right_arrow_dialog_style);
		LinearLayout headingListView = HeadingListView.buildLinkList(this, data, new LinkMenuListener(this, data, dialog));
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(headingListView);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		
		DisplayMetrics metrics = getDisplayMetrics(this);
		float scale = metrics.densityDpi/160f;
        wmlp.width = 2 * metrics.densityDpi;
        wmlp.height = (int)(2.5 * metrics.densityDpi);
		// With right gravity x is measured from the right edge: 5 dp in and 87 dp down, at the
		// same 2 by 2.5 inch size as the search dialog.
		wmlp.x = (int)(5 * scale);
		wmlp.y = (int)(87 * scale);
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
		
		wmlp.dimAmount=0.5f;
		wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		dialog.getWindow().setAttributes(wmlp);
		
		dialog.show();
	}
	
	void refreshContent(Category launchCategory, ListSource listSource) {
		// Triggers onCreateOptionsMenu again so menu items reflect the new state.
		supportInvalidateOptionsMenu();
		// When update returns true the index view is re-added to the current index layout.
		if(indexView.update(launchCategory, listSource)) {
			indexLayout = (RelativeLayout)findViewById(R.id.index_layout);
	    	indexLayout.removeAllViews();
	    	indexLayout.addView(indexView, new ViewGroup.LayoutParams(
	        	      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if(backButton != null && forwardButton != null){
			boolean isBackEnabled = recordView.canGoBack() || enableTopBack;
			boolean isForwardEnabled = recordView.canGoForward(); 
			backButton.setEnabled(isBackEnabled);
			backButton.setFocusable(isBackEnabled);
			forwardButton.setEnabled(isForwardEnabled);
			forwardButton.setFocusable(isForwardEnabled);
		}
	}

	void showCrossLinks(ArrayList data) {
		Dialog dialog = new Dialog(this, R.style.right_arrow_dialog_style);
		
		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.crosslinks_ll, null);
		ListView lv = (ListView)layout.findViewById(R.id.crosslinks_lv);
		RecordListAdapter adapter = new RecordListAdapter(this);
		// The records in data fill a RecordListAdapter; the click listener also gets the dialog so
		// it can close it.
		adapter.restoreRecords(data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new CrossLinkClickListener(this, dialog));
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		
		
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		
		DisplayMetrics metrics = getDisplayMetrics(this);
		float scale = metrics.densityDpi/160f;
        wmlp.width = 2 * metrics.densityDpi;
        wmlp.height = (int)(2.5 * metrics.densityDpi);
		// Placed 108 dp from the right edge, left of where the link menu sits.
		wmlp.x = (int)(108 * scale);
		wmlp.y = (int)(87 * scale);
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
		
		wmlp.dimAmount=0.5f;
		wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		dialog.getWindow().setAttributes(wmlp);
		
		dialog.show();
	}
	
	private int getDialogWidth() {
		DisplayMetrics metrics = getDisplayMetrics(this);
        // The screen's short side minus 100 px; for example, 1080 by 1920 gives 980.
        int sWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        return sWidth - 100;
	}
	
	final void showHeadingDialog() {
		Dialog dialog = new Dialog(this, R.style.heading_dialog_style);
		LinearLayout headingDialogView = 
				HeadingListView.buildHeadingList(this, recordView, new Handler(new HeadingSelectCallback(this, dialog)));
		// buildHeadingList can return null, and then no dialog is shown.
		if(headingDialogView != null) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(headingDialogView);
			dialog.setCanceledOnTouchOutside(true);
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			
			DisplayMetrics metrics = getDisplayMetrics(this);
			wmlp.width = 2 * metrics.densityDpi;
			wmlp.height = (int)(2.5 * metrics.densityDpi);
			wmlp.gravity = Gravity.CENTER;
			
			wmlp.dimAmount=0.5f;
			wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			dialog.getWindow().setAttributes(wmlp);
			
			dialog.show();
		}
		
	}
	
	
	private boolean hasJournalRecord() { 
		return ResourceLoader2.getInstance(this).findEntry(this, indexView.getCategory().getName(), "UAL") != null;
	}
	
	/**
	 * The dialog is getDialogWidth() wide; a glimpse height of MATCH_PARENT is replaced by that
	 * width, making a square, for example 980 by 980.
	 */
	void showTextGlimpse(String glimpseContent) {
		com.quanetix.android.ubapl.view.TextGlimpseView activityTextGlimpseView = new com.quanetix.android.ubapl.view.TextGlimpseView(this, glimpseContent);
		final Dialog dialog = new Dialog(this, R.style.no_heading_dialog_style);
		
		FrameLayout layout = new FrameLayout(this);
		
		int glimpseHeight = activityTextGlimpseView.getGlimpseHeight();
		int layoutWidth = getDialogWidth();
		layout.addView(activityTextGlimpseView.getLayout(), new FrameLayout.LayoutParams(
				layoutWidth,
				glimpseHeight == ViewGroup.LayoutParams.MATCH_PARENT ? layoutWidth : glimpseHeight));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		
		wmlp.gravity = Gravity.CENTER;
		
		wmlp.dimAmount = 0.5f;
		wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		dialog.getWindow().setAttributes(wmlp);
		// The dismiss listener receives the glimpse view so it can act on it when the dialog
		// closes.
		dialog.setOnDismissListener(new TextGlimpseDismissListener(this, activityTextGlimpseView));
		dialog.show();
	}

	void showGlimpse(String glimpseContent) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.glimpse_ll, null);
		// Requires glimpseLoader, which exists only when the watcher reported it was enabled.
		glimpseLoader.loadGlimpse(layout, glimpseContent);
		
		FrameLayout container = new FrameLayout(this);
		container.addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		glimpseDialog = new Dialog(this, R.style.no_heading_dialog_style);
		glimpseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		glimpseDialog.setContentView(container);
		
		glimpseDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams wmlp = glimpseDialog.getWindow().getAttributes();
		
		// Half the screen width and the full height minus 100 px, for example 540 by 1820 on a
		// 1080 by 1920 screen.
		wmlp.width = getDisplayMetrics(this).widthPixels/2;
		wmlp.height = getDisplayMetrics(this).heightPixels - 100;
		wmlp.gravity = Gravity.CENTER;
		
		
		wmlp.dimAmount=0.5f;
		wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		glimpseDialog.getWindow().setAttributes(wmlp);
		glimpseDialog.show();
	}
	
}
