/*
 * Base view holder for rows that draw a TypedItem: subclasses find their child views in the
 * constructor and override bind, and the setters here act on the whole row view.
 */
package com.garsadex.pocket.planwork.widget.holder;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.common.adapter.ClickableViewHolder;
import com.garsadex.pocket.planwork.widget.item.TypedItem;

public class BaseHolder extends ClickableViewHolder {
	
	public BaseHolder(Context context, View itemView) {
		super(context, itemView);
	}
	
	/**
	 * Does nothing here; every subclass in this package calls it first, then casts the item to its
	 * own type.
	 */
	public void bind(TypedItem data) {
		
	}
	
	public void setItemEnabled(boolean enable) {
		itemView.setEnabled(enable);
	}
	
	public void setItemClickable(boolean clickable) {
		itemView.setClickable(clickable);
	}
}
