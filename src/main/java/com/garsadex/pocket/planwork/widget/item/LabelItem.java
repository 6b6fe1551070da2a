/*
 * Base for items with one label string; the view type is -1 unless overridden.
 */
package com.garsadex.pocket.planwork.widget.item;

public abstract class LabelItem implements TypedItem {
	
	public LabelItem() {
		super();
	}
	
	@Override
	public int getViewType() {
		return -1;
	}
	
	public abstract String getLabel();
}
