/*
 * Holds one navigation drawer entry: a title, an icon resource id and a NavItemType. getTitle
 * upper-cases header titles, and the counter text defaults to "0" and stays hidden because nothing
 * here changes it.
 */
package com.quanetix.android.ubapl.drawer;

public class NavItem {

	private NavItemType type;
	private String title;
	private int icon;
	private String counterText = "0";
	private boolean counterVisible = false;

	public NavItem(String title, int icon, NavItemType type) {
		this.title		   = title;
		this.icon          = icon;
		this.type          = type;
	}

	public NavItemType getType() {
		return this.type;
	}
	public int getIcon() {
		return icon;
	}
	public String getCounterText() {
		return counterText;
	}
	public boolean isCounterVisible() {
		return counterVisible;
	}
	public String getTitle() {
		return((this.type == NavItemType.HEADER) ? this.title.toUpperCase() : this.title);
	}
}
