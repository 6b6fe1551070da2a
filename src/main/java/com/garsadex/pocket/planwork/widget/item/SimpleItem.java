/*
 * LabelItem subtype that NameHolder casts to; it restates the -1 view type and leaves getLabel to
 * subclasses.
 */
package com.garsadex.pocket.planwork.widget.item;

public abstract class SimpleItem extends LabelItem {
	@Override
	public int getViewType() {
		return -1;
	}
}
