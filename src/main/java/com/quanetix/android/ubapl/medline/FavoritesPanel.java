/*
 * Builds and runs the saved-citations panel: a container that shows either an empty-state view or
 * a list backed by MedlineSavedAdapter, plus a selection action bar found in the caller's root
 * layout. The adapter is given a sort click listener and two handlers whose callbacks hold this
 * panel. updateSelectionCount shows the checked count, hides the bar at zero and tells
 * countHandler whether anything is checked. Showing the bar switches the adapter to multiple
 * choice and hiding it switches back to single choice, each behind a fade on the root layout.
 */
package com.quanetix.android.ubapl.medline;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

public class FavoritesPanel {
	private RelativeLayout container;
	private LinearLayout emptyView;
	private ListView listView;
	private Button deleteButton;
	private Activity activity;
	private String selectedLabel;
	private TextView selectedCountView;
	private Handler countHandler;
	private RelativeLayout rootLayout;
	RelativeLayout actionBar;
	MedlineSavedAdapter adapter;

	public FavoritesPanel(UBActivity activity, RelativeLayout rootLayout, Handler applicationHandler, Handler countHandler) {
		this.countHandler = countHandler;
		LayoutInflater inflater = activity.getLayoutInflater();
		container = new RelativeLayout(activity);
		this.activity = activity;
		emptyView = (LinearLayout) inflater.inflate(R.layout.medl_no_favs_ll, null);
		container.addView(emptyView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		listView = (ListView) inflater.inflate(R.layout.transparent_lv, null);

		// The action bar and the close, delete and count views are looked up in rootLayout, so it
		// must contain these ids or the calls on them below fail.
		actionBar = (RelativeLayout) rootLayout.findViewById(R.id.favs_action_bar_rl);
		this.rootLayout = rootLayout;
		adapter = new MedlineSavedAdapter(activity, true, this, applicationHandler);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		container.addView(listView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));  // just hide/show as needed
		((Button) rootLayout.findViewById(R.id.close_b)).setOnClickListener(new FavoritesCloseClickListener(this, activity));
		deleteButton = (Button) rootLayout.findViewById(R.id.delete_b);
		deleteButton.setOnClickListener(new FavoritesDeleteClickListener(this, activity));
		selectedLabel = activity.getString(R.string.selected);
		selectedCountView = (TextView) rootLayout.findViewById(R.id.num_selected_tv);
		adapter.setSortFavsClickListener(new SortDialogClickListener(this, activity, inflater));
		adapter.setFavoriteClickHandler(new Handler(new SavedItemCallback(this, applicationHandler)));
		adapter.setCheckHandler(new Handler(new SelectionChangedCallback(this, activity)));
		// Sets the first visibility; in this class it is worked out again only in reload, not when
		// the adapter's items change.
		updateEmptyState();
	}

	/**
	 * Acts only while the bar is visible, so repeated calls don't restart the fade; the choice
	 * mode is reset before the animation starts and ActionBarHideListener receives its events.
	 */
	final void hideActionBar(Context context) {
		if(actionBar.getVisibility() == View.VISIBLE) {
			Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			fadeOut.setAnimationListener(new ActionBarHideListener(this));
			adapter.setChoiceMode(ListView.CHOICE_MODE_SINGLE);			
			rootLayout.startAnimation(fadeOut);
		}
	}

	private void updateEmptyState() {
		if(adapter.hasFavoriteItems()) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Mirror of hideActionBar, but acts only when the bar is GONE, so an INVISIBLE bar is left as
	 * it is.
	 */
	final void showActionBar(UBActivity activity) {
		if(actionBar.getVisibility() == View.GONE) {
			Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);		
			fadeIn.setAnimationListener(new ActionBarShowListener(this));
			adapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			rootLayout.startAnimation(fadeIn);
		}
	}

	public RelativeLayout getContainer() {
		return container;
	}

	/**
	 * Returns true only when a visible bar was asked to hide, and false when nothing was showing;
	 * the bar's own context is used because none is passed in.
	 */
	public boolean dismissActionBar() {
		boolean retVal = false;
		if (actionBar.getVisibility() == View.VISIBLE) {
			hideActionBar(actionBar.getContext());
			retVal = true;
		}
		return retVal;
	}

	/**
	 * The cast holds because the stored activity came in as a UBActivity; unlike the delete
	 * button, this leaves the action bar as it is.
	 */
	public void deleteSelected() {
		adapter.removeCheckedItems((UBActivity) activity, true);
	}




	/**
	 * A count of 0 hides the bar and leaves the label untouched; otherwise, for example, 3 checked
	 * items set the label to "3 " followed by the selected string and enable delete. countHandler
	 * then gets what=1 when anything is checked and what=0 when nothing is.
	 */
	public void updateSelectionCount() {
		int count = adapter.getCheckedCount();
		if (count == 0) {
			dismissActionBar();
		} else {
			selectedCountView.setText(count + " " + selectedLabel);
			deleteButton.setEnabled(count > 0);
		}
		countHandler.sendEmptyMessage(count > 0 ? 1 : 0);
	}

	public void scrollToTop() {
		listView.setSelection(0);
	}

	public int getNumSelected() {
		return adapter.getCheckedCount();
	}

	/**
	 * Reloads the items first, then recomputes whether the empty view or the list is shown.
	 */
	public void reload(UBActivity activity) {
		adapter.reloadItems(activity);
		updateEmptyState();
	}
}
