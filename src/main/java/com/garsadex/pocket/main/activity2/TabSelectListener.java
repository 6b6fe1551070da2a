/*
 * Callback TabItem fires from select() with its index, before the view is marked selected.
 */
package com.garsadex.pocket.main.activity2;

public interface TabSelectListener {
	public void onTabSelect(int index, TabItem tab);
}
