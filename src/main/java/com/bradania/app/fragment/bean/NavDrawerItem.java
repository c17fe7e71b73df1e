/*
 * Menu entry with a title and an optional icon resource id.
 */
package com.bradania.app.fragment.bean;

public class NavDrawerItem {
	private String title;
	private int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	/**
	 * icon stays 0 here, which is no valid resource id.
	 */
	public NavDrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
