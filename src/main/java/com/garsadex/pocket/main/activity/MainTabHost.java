package com.garsadex.pocket.main.activity;

/**
 * The main screen's tab bar as its tab fragments see it: a fragment sets the count shown on its
 * tab's mark.
 */
public interface MainTabHost {

	enum TabType {
		MESSAGE, ADDRESSBOOK, APP, SETTING
	}

	void updateTabMark(TabType tabType, int count);
}
