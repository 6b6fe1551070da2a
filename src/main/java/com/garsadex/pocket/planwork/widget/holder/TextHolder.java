/*
 * Puts a MemberItem's label into the tv_constant text view.
 */
package com.garsadex.pocket.planwork.widget.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.item.MemberItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.procuratorate.R;

public class TextHolder extends BaseHolder {
	public TextView title;
	
	public TextHolder(Context context, View itemView) {
		super(context, itemView);
		title = (TextView) itemView.findViewById(R.id.tv_constant);
	}
	
	@Override
	public void bind(TypedItem item) {
		super.bind(item);
		// MemberItem has one shared instance, so every row bound here shows the same member string
		// resource.
		MemberItem memberItem = (MemberItem) item;
		title.setText(memberItem.getLabel());
	}
}
