/*
 * Binds an AddItem2 label into tv_start. The vg_clickable group is looked up and exposed for
 * callers, but bind leaves it alone.
 */
package com.garsadex.pocket.planwork.widget.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.item.AddItem2;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.procuratorate.R;

public class StartHolder extends BaseHolder {
	public ViewGroup clickable;
	public TextView start;
	
	public StartHolder(Context context, View itemView) {
		super(context, itemView);
		clickable = (ViewGroup) itemView.findViewById(R.id.vg_clickable);
		start = (TextView) itemView.findViewById(R.id.tv_start);
	}

	@Override
	public void bind(TypedItem item) {
		super.bind(item);
		
		// AddItem2 always returns the fixed text "Add", and any other item type fails this cast.
		AddItem2 addItem = (AddItem2) item;
		start.setText(addItem.getLabel());
	}
}
