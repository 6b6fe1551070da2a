/*
 * Contract for list items. Two holders in this package also use the view type number as an ARGB
 * tint colour.
 */
package com.garsadex.pocket.planwork.widget.item;

public interface TypedItem {
	
	public int getViewType();

}
