/*
 * Lazily created shared item whose label is always "Add" and whose view type is -1.
 */
package com.garsadex.pocket.planwork.widget.item;

public class AddItem2 implements TypedItem {
	private static AddItem2 instance;
	
	public static AddItem2 getInstance() {
		if(null == instance) {
			instance = new AddItem2();
		}
		return instance;
	}

	@Override
	public int getViewType() {
		return -1;
	}

	public String getLabel() {
		return "Add";
	}
}
