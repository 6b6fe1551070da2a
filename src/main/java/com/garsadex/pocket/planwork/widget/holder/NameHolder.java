/*
 * Binds a SimpleItem's label into an AutofitTextView whose minimum text size is set to 0 when the
 * holder is built.
 */
package com.garsadex.pocket.planwork.widget.holder;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.planwork.widget.item.SimpleItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.store.widget.AutofitTextView;
import com.garsadex.procuratorate.R;

public class NameHolder extends BaseHolder {
	public AutofitTextView name;
	
	public NameHolder(Context context, View itemView) {
		super(context, itemView);
		name = (AutofitTextView) itemView.findViewById(R.id.tv_name);
		name.setMinTextSize(0);
	}

	@Override
	public void bind(TypedItem item) {
		super.bind(item);
		// Any item that is not a SimpleItem fails this cast with ClassCastException.
		SimpleItem simpleItem = (SimpleItem) item;
		name.setText(simpleItem.getLabel());
	}
}
