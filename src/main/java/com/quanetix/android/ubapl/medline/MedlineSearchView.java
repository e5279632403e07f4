/*
 * A search panel with three tabs (basic form, clinical form, favorites) plus an optional about
 * page. The constructor shows a spinner and starts SearchFormLoader on a new thread. The result
 * comes back through MedlineInitCallback, which fills the package-private fields and then calls
 * buildAboutView and layoutViews. Until then basicForm, flipper and banner are unset, and tab ids
 * of -1 make TabCheckListener ignore checks. The tab index 0, 1 or 2 is shared by the flipper's
 * child order, currentIndex, checkTab and the static paramNames. Listener classes in this package
 * read and write showingAbout, aboutView and flipper directly.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.category.MedlineCategory;
import com.quanetix.android.ubapl.utility.AppSettings;

public class MedlineSearchView extends RelativeLayout {

	/**
	 * Passed to the form loader, and read by the about listeners when they open links.
	 */
	MedlineCategory category;
	
	/**
	 * Handed to both forms and the favorites panel as their result handler, and exposed through
	 * getSubmitHandler.
	 */
	private Handler submitHandler;
	/**
	 * Set from UBActivity.isMedlineMode. It decides whether an about page and button exist at all.
	 */
	private boolean aboutEnabled;
	private Handler searchHandler;
	
	SearchFormView basicForm;
	SearchFormView clinicalForm;
	
	RelativeLayout topBar;
	FavoritesPanel banner;
	/**
	 * Stays null when about is disabled. layoutViews checks for null before adding it.
	 */
	RelativeLayout aboutView = null;
	/**
	 * Flipped by the about listeners and by setShowingMedlAbout. layoutViews reads it to choose
	 * between the flipper and the about view.
	 */
	boolean showingAbout = false;
	RadioGroup leftTabGroup;
	/**
	 * The radio group layoutViews chose for the device and orientation. checkTab checks buttons in
	 * it, so it must be set first.
	 */
	private RadioGroup checkedGroup;
	
	ViewFlipper flipper;
	
	/**
	 * Index of the flipper child on screen. selectTab keeps it in step with the flipper by moving
	 * one child at a time.
	 */
	private int currentIndex = 0;
	/**
	 * Static, so all instances share it. It is keyed by tab index and filled by
	 * MedlineInitCallback, so a view built later overwrites the earlier entries.
	 */
	static SparseArray paramNames = new SparseArray();	
	/**
	 * The three tab ids stay -1 until layoutViews assigns resource ids. TabCheckListener treats -1
	 * as not yet initialized.
	 */
	int classicTabId = -1;
	int clinicalTabId = -1;
	int favoritesTabId = -1;
	
	/**
	 * TabCheckListener sends it an empty message on each switch to a form tab. It is also passed
	 * to FavoritesPanel.
	 */
	Handler refreshHandler;
	
	/**
	 * Must run on a thread with a Looper, because the Handler built here binds to it and
	 * MedlineInitCallback later runs there. fetchCompleteHandler may be null.
	 */
	public MedlineSearchView(UBActivity activity,
			                 MedlineCategory category,
			                 Handler submitHandler,
			                 Handler fetchCompleteHandler,	// called when we're done loading the panel
			                 Handler searchHandler,
			                 Handler refreshHandler) {
		super(activity);
		
		this.category = category;
		this.submitHandler = submitHandler;
		this.searchHandler = searchHandler;
		this.refreshHandler = refreshHandler;
		
		this.aboutEnabled = UBActivity.isMedlineMode(activity);
		
		setBackgroundResource(R.drawable.bg_medline_search_repeat);
		LayoutInflater inflater = activity.getLayoutInflater();
	
		// put a spinner on the panel
		LinearLayout spinner = (LinearLayout)inflater.inflate(R.layout.inverse_prog_bar, null);
		// The spinner fills the panel until layoutViews calls removeAllViews, so it covers the
		// whole load.
		this.addView(spinner, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// Argument order matters: submitHandler becomes the callback's resultHandler,
		// refreshHandler its bannerHandler, and fetchCompleteHandler its completionHandler.
		Handler h = new Handler(new MedlineInitCallback(this, inflater, activity, submitHandler, refreshHandler, fetchCompleteHandler));
		Runnable fetchRunnable = new SearchFormLoader(activity, category, h);
		// Loading runs on a separate thread. Views are only touched once the result is posted back
		// through h.
		new Thread(fetchRunnable).start();
	}
	
	/**
	 * switch to a different panel in the viewflipper
	 * @param index the panel to switch to
	 */
	final void selectTab(int index, UBActivity activity) {
		// A repeated selection of the current tab returns here, so the keyboard and the flipper
		// stay as they are.
		if (index == currentIndex) 
			return;
		
		// Called so that the favorites panel's dismissActionBar runs before the tab changes.
		isSelectionActive();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		
		// flip through the panels
		int direction = (index - currentIndex < 0) ? -1 : 1;
		for (int i = currentIndex; i != index; i += direction) {			
			currentIndex += direction;
			
			if (direction == -1) flipper.showPrevious();
			else flipper.showNext();
		}
	}
	
	/**
	 * Maps a tab index to its button id in checkedGroup. Any index other than 1 or 2, including 0,
	 * checks the classic tab.
	 */
	private void checkTab(int index) {
		switch (index) {
			case 1:
				checkedGroup.check(clinicalTabId);
				break;
			case 2:
				checkedGroup.check(favoritesTabId);
				break;
			default:
				checkedGroup.check(classicTabId);
				break;
		}
	}
	
	/**
	 * Returns null for an index with no entry, for example before the forms have loaded.
	 */
	public static String getParamName(int index) {
		return (String)paramNames.get(index);
	}

	/**
	 * Builds the hidden about page with five rows: publisher search, video link, learn more,
	 * support and feedback. The base URL and customer key are read once here and captured by each
	 * link listener.
	 */
	void buildAboutView(UBActivity activity) {
		
		// don't bother building the about view if we don't have one
		if (!aboutEnabled)
			return;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		aboutView = (RelativeLayout)inflater.inflate(R.layout.medl_about_rl, null);
		// Starts hidden. The flip animations and layoutViews decide when it is shown.
		aboutView.setVisibility(View.GONE);
		
		final Button closeButton = (Button)aboutView.findViewById(R.id.close_b);
		closeButton.setOnClickListener(new AboutCloseClickListener(this));
		 
				
		// load in the stuff we need
		AppSettings as = AppSettings.getInstance(activity);
		String subdomain = as.getBaseUrl(activity);
		String acctKey = as.getCustomerKey(activity);
		
		LinearLayout contentView = (LinearLayout)aboutView.findViewById(R.id.medl_about_content_ll);
		LinearLayout child;
		TextView tv;
		Button b;
		// add the rows one at a time
		
		// 1st: top area
		child = (LinearLayout)inflater.inflate(R.layout.medl_about_tv_and_b, null);
	
		tv = (TextView)child.findViewById(R.id.tv);
		b = (Button)child.findViewById(R.id.b);
		tv.setText(R.string.medl_about_text_1);
		b.setText(R.string.medl_button_text_1);
		b.setOnClickListener(new AboutButtonClickListener(this, activity));
		contentView.addView(child);
		
		// 2nd: video link
		ImageView videoLink = new ImageView(activity);
		videoLink.setImageResource(R.drawable.img_medl_video_link);
		videoLink.setContentDescription(activity.getString(R.string.medl_video_link));
		videoLink.setOnClickListener(new VideoLinkClickListener(this, subdomain, acctKey, activity));
		contentView.addView(videoLink);
		
		// 3rd: learn more
		child = (LinearLayout)inflater.inflate(R.layout.medl_about_tv_and_b, null);
		tv = (TextView)child.findViewById(R.id.tv);
		b = (Button)child.findViewById(R.id.b);		
		tv.setText(R.string.medl_about_text_2);
		b.setText(R.string.medl_button_text_2);
		b.setOnClickListener(new LearnMoreClickListener(this, subdomain, acctKey, activity));
		contentView.addView(child);
		
		// 4th: support
		child = (LinearLayout)inflater.inflate(R.layout.medl_about_tv_and_b, null);
		tv = (TextView)child.findViewById(R.id.tv);
		b = (Button)child.findViewById(R.id.b);		
		tv.setText(R.string.medl_about_text_3);
		b.setText(R.string.medl_button_text_3);
		b.setOnClickListener(new AboutSupportClickListener(this, subdomain, acctKey, activity));
		contentView.addView(child);
		
		// 5th: feedback - no 1st text view
		child = (LinearLayout)inflater.inflate(R.layout.medl_about_tv_and_b, null);
		tv = (TextView)child.findViewById(R.id.tv);
		b = (Button)child.findViewById(R.id.b);
		// The feedback row reuses the two-widget row layout with its text view hidden.
		tv.setVisibility(View.GONE);
		b.setText(R.string.medl_button_text_4);
		b.setOnClickListener(new FeedbackClickListener(this, subdomain, acctKey, activity));
		contentView.addView(child);
	}
	
	/**
	 * Returns null on the favorites tab (index 2), so callers skip form updates there.
	 */
	private SearchFormView getCurSearchFormView() {
		SearchFormView ret = null;
		switch (currentIndex) {
			case 0:
				ret = basicForm;
				break;
			case 1:
				ret = clinicalForm;
				break;
		}
		
		return ret;
	}
	
	public void setSearchText(String s) {
		SearchFormView curForm = getCurSearchFormView();
		if (curForm != null)
			curForm.setSearchText(s);
	}
	
	/**
	 * Opens a dialog listing recently viewed items. RecentItemClickListener posts the chosen item
	 * to handler and closes the dialog.
	 */
	public void showRecentlyViewed(UBActivity activity, Handler handler) {
		final Dialog dialog = new Dialog(activity, R.style.heading_dialog_style);
		LayoutInflater inflater = activity.getLayoutInflater();
		LinearLayout contentView = (LinearLayout)inflater.inflate(R.layout.medl_recently_viewed_ll, null);
		final ListView recentView = (ListView)contentView.findViewById(R.id.recently_viewed_lv);
		final MedlineSavedAdapter adapter = new MedlineSavedAdapter(activity, false, null, handler);
		recentView.setBackgroundColor(Color.WHITE);
		
		recentView.setAdapter(adapter);
		recentView.setOnItemClickListener(new RecentItemClickListener(this, adapter, handler, dialog));
		
        if (contentView != null) {	        	
        	// Android requires window features to be requested before setContentView, so this call
        	// comes first.
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(true);

            // size it correctly, centered...
            android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            DisplayMetrics metrics = UBActivity.getDisplayMetrics(activity);

            // set dialog to 2.5 x 2.5 inches
            params.width = (int) Math.min(2.5 * metrics.densityDpi, metrics.widthPixels - 40);
            params.height = (int) Math.min(2.5 * metrics.densityDpi, metrics.heightPixels - 40);
            params.gravity = Gravity.CENTER;

            params.dimAmount=0.5f;
            // FLAG_DIM_BEHIND makes the window manager apply dimAmount to what lies behind the
            // dialog.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.7f;

            
            dialog.getWindow().setAttributes(params);
            dialog.show();
        }		
	}
	
	/**
	 * apply a searchdata to the form
	 */
	public void applySearchData(SearchData sd) {
		// Example: a rank of 1 checks the clinical button, and TabCheckListener then activates the
		// clinical form and selects tab 1. This happens before the current form is looked up, so
		// the data lands in the clinical form. A rank of -1 keeps the current tab.
		int rank = sd.getRank();
		
		// if the search data doesn't matter to us
		// we keep whatever state we were in
		if (rank != -1)
			checkTab(rank);
				
		SearchFormView form = getCurSearchFormView();
		if (form != null)
			form.applySearchData(sd);
	}
	
	/**
	 * Returns false before the favorites panel exists. Otherwise it returns the result of that
	 * panel's dismissActionBar.
	 */
	public boolean isSelectionActive() {
		return (banner != null) ? banner.dismissActionBar() : false;
	}
	
	/**
	 * Unlike isSelectionActive, this method and getNumSelected use banner without a null check, so
	 * they need loading to have finished.
	 */
	public void clearSelection() {
		banner.deleteSelected();
	}
	
	public int getNumSelected() {
		return banner.getNumSelected();
	}
	
	public Handler getSubmitHandler() {
		return submitHandler;
	}
	
	/**
	 * Runs the about button's own click listener. It does nothing when about is disabled, or
	 * before layout has added the top bar that holds the button.
	 */
	public void clickAboutButton() {
		if (aboutEnabled) {
			Button button = (Button) findViewById(R.id.about_b);
			if (button != null)
				button.performClick();
		}
	}
	
	/**
	 * Rebuilds all children from scratch, so repeated calls do not stack views. It needs topBar,
	 * leftTabGroup and flipper set, and it assigns checkedGroup and the tab ids.
	 */
	public void layoutViews(final UBActivity activity) {
		
		// lay out the left tabs, the top bar and the flipper
		
		removeAllViews();
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(leftTabGroup, params);
		
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(topBar, params);
		
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// These rules refer to the ids set in MedlineInitCallback. They place the flipper below
		// the top bar and to the right of the left tabs.
		params.addRule(RelativeLayout.BELOW, topBar.getId());
		params.addRule(RelativeLayout.RIGHT_OF, leftTabGroup.getId());
		addView(flipper, params);
		
		// find our buttons and set our listeners
		RadioGroup tabButtons = (RadioGroup)topBar.findViewById(R.id.search_form_buttons_rg_tab);
		RadioGroup sideButtons = (RadioGroup)topBar.findViewById(R.id.search_form_buttons_rg);
	
		boolean isTablet = activity.isTablet();
		// then figure out which one to use:
		// tablets use the tab group, phones use the side group
		// in portrait and the left tab group in landscape
		if (isTablet || !UBActivity.isLandscape(activity)) {
			if (isTablet) {
				sideButtons.setVisibility(View.GONE);
				tabButtons.setVisibility(View.VISIBLE);
				classicTabId = R.id.classic_search_rb_tab;
				clinicalTabId = R.id.clinical_search_rb_tab;
				favoritesTabId = R.id.show_favorites_rb_tab;				
			} else {
				sideButtons.setVisibility(View.VISIBLE);
				tabButtons.setVisibility(View.GONE);
				classicTabId = R.id.classic_search_rb;
				clinicalTabId = R.id.clinical_search_rb;
				favoritesTabId = R.id.show_favorites_rb;
			}
			
			// show/hide the correct tab
			leftTabGroup.setVisibility(View.GONE);
			checkedGroup = (isTablet) ? tabButtons : sideButtons;
		}
		else {
			// otherwise use the left tab group
			leftTabGroup.setVisibility(View.VISIBLE);
			checkedGroup = leftTabGroup;
		}
		
		// check the tab of the current panel
		checkTab(currentIndex);
		
		checkedGroup.setOnCheckedChangeListener(new TabCheckListener(this, activity));
		
		// The favorites button is looked up inside checkedGroup. On phones, the side and left
		// groups must both contain a button with the phone id.
		final RadioButton favebutton = (RadioButton) checkedGroup.findViewById(isTablet ? R.id.show_favorites_rb_tab : R.id.show_favorites_rb);
		
		favebutton.setOnClickListener(new FavoritesClickListener(this));
		
		final Button aboutButton = (Button) findViewById(R.id.about_b);
		
		if (aboutEnabled) {
			
			aboutButton.setVisibility(View.VISIBLE);
			
			aboutButton.setOnClickListener(new AboutToggleClickListener(this, activity));
		} else {
			aboutButton.setVisibility(View.GONE);
		}
		
		// aboutView is added last, so it sits above the flipper. showingAbout decides which of the
		// two is visible.
		if (aboutView != null) {
			params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			addView(aboutView, params);
			
			if (showingAbout) {
				flipper.setVisibility(View.GONE);
				aboutView.setVisibility(View.VISIBLE);
			} else {
				flipper.setVisibility(View.VISIBLE);
				aboutView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Does nothing until the favorites panel exists.
	 */
	public void updateBanner(UBActivity activity) {
		
		if (banner != null)
			banner.reload(activity);
	}

	/**
	 * Only stores the flag. The views change on the next layoutViews call.
	 */
	public void setShowingMedlAbout(boolean showingAbout) {
		this.showingAbout = showingAbout;
	}
}
