/*
 * Subclass of the support library's ActionBarDrawerToggle that only passes its constructor
 * arguments on, adding Serializable and restating the DrawerListener interface the parent already
 * implements.
 */
package com.quanetix.android.ubapl.drawer;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

import java.io.Serializable;

public class DrawerToggle extends ActionBarDrawerToggle implements DrawerLayout.DrawerListener, Serializable {
	public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerIconResId, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerIconResId, openDrawerContentDescRes, closeDrawerContentDescRes);
	}
}
