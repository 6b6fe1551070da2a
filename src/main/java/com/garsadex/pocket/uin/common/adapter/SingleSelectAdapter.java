/*
 * Shows a list of StringValue items as single-choice rows. Each row is a SingleSelectItem whose
 * text comes from string() and whose checked state is worked out in getView. Views are reused
 * through a ViewHolder kept in the view tag, so every divider and selection setting is set again
 * on each bind.
 */
package com.garsadex.pocket.uin.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.uin.widget.SingleSelectItem;
import com.garsadex.procuratorate.R;

import java.util.List;

public class SingleSelectAdapter<T extends StringValue> extends BaseListAdapter<T> {

	protected long selectedId = -1; // 当前选中的项id
	protected T selectedItem; // 选中的项

	public SingleSelectAdapter(Context context, List<T> list) {
		super(context, list);
	}

	/**
	 * 设置当前选中的项的id。adapter以此id和getItemKey(int position)返回的id共同做判断，是否当前项是选中的项。
	 */
	public void setSelectedId(long id) {
		selectedId = id;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_single_select_adapter, parent, false);
			holder = new ViewHolder(convertView);
			// Set only when the view is created; reused views keep this top divider.
			holder.item.showTopDivider(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T tempItem = getItem(position);
		// The first row gets a full-width top divider and later rows an indented one, so the group
		// reads as one block.
		if (position == 0) {
			holder.item.setTopDividerIndent(false);
		} else {
			holder.item.setTopDividerIndent(true);
		}
		if (position == getCount() - 1) {
			holder.item.showBottomDivider(true);
		} else {
			holder.item.showBottomDivider(false);
		}
		holder.item.setText(tempItem.string());
		// selectedItem, compared with equals, takes precedence over selectedId. An id of zero or
		// less, such as the default -1, means no row is checked.
		if (selectedItem != null) {
			boolean selected = tempItem.equals(selectedItem);
			holder.item.setSelected(selected);
		} else {
			if (selectedId > 0) {
				long tempId = getItemKey(position);
				boolean selected = tempId == selectedId;
				holder.item.setSelected(selected);
			} else {
				holder.item.setSelected(false);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		SingleSelectItem item;

		public ViewHolder(View convertView) {
			item = (SingleSelectItem) convertView.findViewById(R.id.ssi_single_select_item);
		}
	}

}
