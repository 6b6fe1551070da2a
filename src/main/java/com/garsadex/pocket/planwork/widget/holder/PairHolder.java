/*
 * Shows a PairItem's two strings in tv_one and tv_two, and enables or disables both text views
 * together with the row.
 */
package com.garsadex.pocket.planwork.widget.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.item.PairItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.procuratorate.R;

public class PairHolder extends BaseHolder {
	public TextView first;
	public TextView second;
	
	public PairHolder(Context context, View itemView) {
		super(context, itemView);
		first = (TextView) itemView.findViewById(R.id.tv_one);
		second = (TextView) itemView.findViewById(R.id.tv_two);
	}

	@Override
	public void bind(TypedItem item) {
		super.bind(item);
		// The adapter must only give this holder PairItem rows, or the cast throws
		// ClassCastException.
		PairItem pair = (PairItem) item;
		first.setText(pair.getFirstText());
		second.setText(pair.getSecondText());
	}

	@Override
	public void setItemEnabled(boolean enable) {
		// Enabling the row view does not reach its child views, so first and second are set
		// directly.
		super.setItemEnabled(enable);
		first.setEnabled(enable);
		second.setEnabled(enable);
	}
	
	
}
