/*
 * Supplies wheel item text from a list of StringValue held by reference. An index outside the list
 * yields null, a null element yields an empty string, and the item count is the list size.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;

import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.sangforwidget.datetime.wheel.adapters.BaseWheelAdapter;

import java.util.List;

/** 用于字符串列表的Adapter */
public class ItemWheelAdapter extends BaseWheelAdapter {
	private List<StringValue> items;

	protected ItemWheelAdapter(Context context, List<StringValue> items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		String value = null;
		if (index < 0 || index >= items.size()) {
			return null;
		} else {
			StringValue item = items.get(index);
			value = item != null ? item.string() : "";
			return value;
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

}
