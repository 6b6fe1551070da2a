/*
 * Keeps the selected main tab in one static field shared by all callers.
 */
package com.garsadex.pocket;

public class MainTabs {
	public enum Tab {
		MESSAGE, TEAM_LIST
	}

	/**
	 * Null until something assigns a tab.
	 */
	public static Tab selectedTab;
}
