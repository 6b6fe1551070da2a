/*
 * Callbacks TabItem invokes, with its index, on taps and on being hidden.
 */
package com.garsadex.pocket.main.activity2;

public interface TabClickListener {
	public void onTabSelected(int index, TabItem tab);

	public void onTabReselected(int index, TabItem tab);

	public void onTabDeselected(int index, TabItem tab);
}
