package com.quanetix.android.ubapl.drawer;

import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubapl.DialogId;
import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;

/**
 * Closes the drawer and does what the tapped item names.
 */
class NavItemClickListener implements AdapterView.OnItemClickListener {

	final NavDrawer navDrawer;
	final UBActivity activity;
	NavItemClickListener(NavDrawer navDrawer, UBActivity activity) {
		this.navDrawer = navDrawer;
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		navDrawer.getDrawerLayout().closeDrawer(navDrawer.getListView());
		switch (((NavItem) navDrawer.getAdapter().getItem(position)).getType()) {
			case UPDATE_CONTENT:
				activity.checkUpdateNow();
				break;
			case GET_SUPPORT:
			case GIVE_FEEDBACK:
				activity.emailSupport(activity.getString(R.string.app_name));
				break;
			case RATE_THIS_APP:
				UBActivity.openMarketListing(activity);
				break;
			case ABOUT_US:
				activity.showDialog(DialogId.about.ordinal());
				break;
			case UNBOUND_APPS:
				UBActivity.openPublisherSearch(activity);
				break;
			default:
				break;
		}
	}
}
