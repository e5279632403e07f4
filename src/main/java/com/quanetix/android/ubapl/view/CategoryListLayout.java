/*
 * Wraps a category ListView in a swipe-refresh container and decides, once at construction,
 * whether to show the list or an empty-state frame. Both constructors lead into setUpList, but
 * only the first creates an empty-state frame, so only it can end up with no content, which
 * callers read through getHasContent. When the list is shown, it gets an adapter and a click
 * listener that posts the chosen category to the given handler.
 */
package com.quanetix.android.ubapl.view;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.adapters.CategoryAdapter;
import com.quanetix.android.ubapl.adapters.CategoryAdapterWithEmpty;
import com.quanetix.android.ubapl.adapters.CategoryListAdapter;
import com.quanetix.android.ubapl.utility.AppSettings;

public class CategoryListLayout extends SwipeRefreshLayout {
	private boolean hasContent = true;

	/**
	 * CategoryListLayout constructor
	 * @param root root layout
	 */
	public CategoryListLayout(SwipeRefreshLayout root, UBActivity activity, Handler categoryHandler) {
		super(activity);
		// The list comes from the activity's content view, while the newly made empty frame is the
		// child added to this layout.
		ListView lv = (ListView) activity.findViewById(R.id.cats_lv);
		FrameLayout noCatsFL = new FrameLayout(activity);
		addView(noCatsFL, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setUpList(activity, categoryHandler, lv, noCatsFL);
	}
	/**
	 * CategoryListLayout constructor
	 * @param root root layout
	 */
	public CategoryListLayout(UBActivity activity, Handler categoryHandler, ViewGroup root, int lvId) {
		super(activity);
		ListView lv = (ListView) root.findViewById(lvId);
		// Here the supplied root becomes the child, and passing a null frame selects the plain
		// adapter and forces the list to be shown.
		addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setUpList(activity, categoryHandler, lv, null);
	}
	
	private void setUpList(UBActivity activity, Handler categoryHandler, 
																										ListView lv, FrameLayout noCatsFL) {
		CategoryAdapter adapter = null;
		if(noCatsFL != null)
			adapter = new CategoryAdapterWithEmpty(activity);
		else
			adapter = new CategoryListAdapter(activity);
		
		// without an empty-state frame the list is always shown
		if((adapter.getCategoryCount() == 0 || AppSettings.getInstance(activity).hasCustomerKey() == false) && noCatsFL != null) {
			Log.i("ub", "clm num cats: " + adapter.getCategoryCount());
			Log.i("ub", "PropsLoader.getProperties(activity).containsKey(PropsLoader.CUSTOMER_KEY): " + AppSettings.getInstance(activity).hasCustomerKey());
			Log.i("ub", "noCatsFL: " + (noCatsFL == null ? "null" : "not null"));
			noCatsFL.setVisibility(View.VISIBLE);
			noCatsFL.removeAllViews();
			lv.setVisibility(View.GONE);
			hasContent = false;
		}
		else {
			if(noCatsFL != null) 
				noCatsFL.setVisibility(View.GONE);
			hasContent = true;
			lv.setVisibility(View.VISIBLE);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new CategoryClickListener(this, categoryHandler, adapter));
		}		
	}
	
	public boolean getHasContent() {
		return hasContent;
	}
	
	@Override
	public boolean canChildScrollUp() {
		return true;
	}

}
