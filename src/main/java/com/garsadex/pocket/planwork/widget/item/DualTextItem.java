/*
 * Base for items with two strings; the view type is -1 unless a subclass overrides it.
 */
package com.garsadex.pocket.planwork.widget.item;

public abstract class DualTextItem implements TypedItem {
	@Override
	public int getViewType() {
		return -1;
	}
	
	public abstract String getFirstText();
	
	public abstract String getSecondText();
}
