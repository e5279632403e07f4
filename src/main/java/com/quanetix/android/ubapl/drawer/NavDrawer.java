/*
 * Builds the navigation drawer's entry list and connects it to a ListView and a DrawerLayout. The
 * getters return null until setUp has run. setUp fills the entries, wraps them in a NavAdapter,
 * installs a NavItemClickListener built from this drawer and the activity, and registers a
 * NavDrawerToggle as the drawer listener. The entries shown depend on the app's creator id.
 */
package com.quanetix.android.ubapl.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.quanetix.android.ubapl.R;
import com.quanetix.android.ubapl.UBActivity;
import com.quanetix.android.ubapl.utility.AppSettings;

import java.util.ArrayList;

public class NavDrawer extends UBActivity {

	/**
	 * NavAdapter keeps a reference to this same list object, so this list is what the adapter
	 * shows.
	 */
	private ArrayList<NavItem> items = new ArrayList<NavItem>();
	private NavAdapter adapter;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Supplies resources for the item titles and the adapter's layout inflater; it is set only by
	 * the constructor.
	 */
	private Context context;

	private ListView listView;

	public NavDrawer(Context c) {
		context = c;
	}

	private void loadItems(Activity activity) {

		// Clearing first keeps repeated setUp calls from duplicating entries.
		items.clear();
		Resources resources    = context.getResources();
        String    creator_id   = AppSettings.getCreatorId(context);
        String    app_title    = activity.getResources().getString(R.string.app_name);

        addItem(app_title, R.string.settings_icon_ubandroid, NavItemType.HEADER);
        // Every creator id except medl, compared case-insensitively, gets the update entry; only
        // ubub gets the manage content entry.
        if (!creator_id.equalsIgnoreCase("medl")) {
            addItem(resources.getString(R.string.settings_title_update), R.string.settings_icon_update, NavItemType.UPDATE_CONTENT);
        }
        if (creator_id.equalsIgnoreCase("ubub")) {
            addItem(resources.getString(R.string.settings_title_manage_content), R.string.settings_icon_manage_content, NavItemType.MANAGE_CONTENT);
        }

        addItem(resources.getString(R.string.settings_title_getsupport), R.string.settings_icon_getsupport, NavItemType.GET_SUPPORT);
        addItem(resources.getString(R.string.settings_title_givefeedback), R.string.settings_icon_givefeedback, NavItemType.GIVE_FEEDBACK);

        addItem(resources.getString(R.string.settings_title_rateapp), R.string.settings_icon_rateapp, NavItemType.RATE_THIS_APP);

        // A second HEADER starts a new section; NavAdapter draws headers with the header layout
        // and no icon.
        addItem(resources.getString(R.string.settings_title_unbound_medicine), R.string.settings_icon_unbound_medicine, NavItemType.HEADER);
        addItem(resources.getString(R.string.settings_title_aboutus), R.string.settings_icon_aboutus, NavItemType.ABOUT_US);
        addItem(resources.getString(R.string.settings_title_unboundapps), R.string.settings_icon_unboundapps, NavItemType.UNBOUND_APPS);
	}

	public void setUp(Activity activity, DrawerLayout drawerLayout, ListView listView) {
		this.drawerLayout = drawerLayout;
		this.listView = listView;

		loadItems(activity);
		adapter = new NavAdapter(context, items);
		this.listView.setAdapter(adapter);
		// The activity argument is cast to UBActivity here, so setUp needs a UBActivity.
		this.listView.setOnItemClickListener(new NavItemClickListener(this, (UBActivity) activity));

		drawerToggle = new NavDrawerToggle(this, activity, this.drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
		// The toggle becomes the DrawerLayout's listener, replacing any listener set before.
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	public void addItem(String title, int icon, NavItemType type) {
		NavItem item = new NavItem(title, icon, type);
		items.add(item);
	}

	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}
	public NavAdapter getAdapter() {
		return adapter;
	}
	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}
	public ListView getListView() {
		return listView;
	}
}
