/*
 * Holds an item's title and subtitle; new items start unselected and enabled.
 */
package com.garsadex.pocket.crm_order.wedgit;

public class ItemDisplayOptions {
	public String title;
	public String subtitle;
	public boolean selected = false;
	public boolean enabled = true;
}
