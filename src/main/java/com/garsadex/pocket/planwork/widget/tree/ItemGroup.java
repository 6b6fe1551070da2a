/*
 * Joins an optional header list and child ShiftItemLists into one flat sequence. getSize sums
 * their counts, and getItemAt maps a flat index to one list and an offset within it, header first,
 * then children in order.
 */
package com.garsadex.pocket.planwork.widget.tree;

import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.planwork.widget.shift.model.ShiftItemList;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
	public ShiftItemList header;
	public List<ShiftItemList> children;
	
	public ItemGroup() {
		children = new ArrayList<ShiftItemList>();
	}
	
	public int getSize() {
		int sum = 0;
		if(null != header) {
			sum += header.getCount();
		}
		for(ShiftItemList child:children) {
			sum += child.getCount();
		}
		return sum;
	}
	
	/**
	 * The walk keeps bottom as the current list's start and top as its end. Example: with a header
	 * of 2 and children of 3 and 4, index 4 passes the header (top 2) and lands in the first child
	 * (top 5) at offset 2. An index at or past the total returns null.
	 */
	public TypedItem getItemAt(int index) {
		TypedItem item = null;
		
		int bottom = 0;
		int top = 0;
		
		if(null != header) {
			top += header.getCount();
			if(top > index) {
				item = header.getItem(index-bottom);
				return item;
			}
			bottom = top;
		}

		for(int i=0;i<children.size();i++) {
			ShiftItemList child = children.get(i);
			top += child.getCount();
			if(top > index) {
				item = child.getItem(index-bottom);
				break;
			}
			bottom = top;
		}
		
		return item;
	}
	
	
}
