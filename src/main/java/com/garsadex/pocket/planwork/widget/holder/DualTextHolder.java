/*
 * Shows a DualTextItem's two strings in the row's tv_one and tv_two views, and enables or disables
 * those text views along with the row.
 */
package com.garsadex.pocket.planwork.widget.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.item.DualTextItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.procuratorate.R;

public class DualTextHolder extends BaseHolder {
	public TextView firstText;
	public TextView secondText;

	public DualTextHolder(Context context, View itemView) {
		super(context, itemView);
		firstText = (TextView) itemView.findViewById(R.id.tv_one);
		secondText = (TextView) itemView.findViewById(R.id.tv_two);
	}

	@Override
	public void bind(TypedItem item) {
		super.bind(item);
		
		// The cast throws ClassCastException for any other TypedItem, so this holder must only be
		// paired with DualTextItem rows.
		DualTextItem dt = (DualTextItem) item;
		firstText.setText(dt.getFirstText());
		secondText.setText(dt.getSecondText());
	}

	@Override
	public void setItemEnabled(boolean enable) {
		// Enabling the row view does not pass down to its children, so each text view is set as
		// well.
		super.setItemEnabled(enable);
		firstText.setEnabled(enable);
		secondText.setEnabled(enable);
	}
	
	
}
