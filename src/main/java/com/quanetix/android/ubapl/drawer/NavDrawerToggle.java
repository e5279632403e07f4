/*
 * Drawer toggle that keeps a reference to its NavDrawer and overrides the open and close callbacks
 * with empty bodies, which skips the parent's handling of those events.
 */
package com.quanetix.android.ubapl.drawer;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class NavDrawerToggle extends DrawerToggle {

	final NavDrawer navDrawer;
	NavDrawerToggle(NavDrawer navDrawer, Activity activity, DrawerLayout drawerLayout, int drawerIcon, int openDesc, int closeDesc) {
		super(activity, drawerLayout, drawerIcon, openDesc, closeDesc);
		this.navDrawer = navDrawer;
	}

	@Override
	public void onDrawerClosed(View view) {
	}
	@Override
	public void onDrawerOpened(View view) {
	}
}
