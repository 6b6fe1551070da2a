/*
 * Builds workflow menu rows from a list of WorkflowMenuItem, showing each name, an icon for the
 * first two positions, a divider on every row but the last and an unread-style count. getItem
 * returns null and getItemId returns 0, so callers must index the list themselves by position. The
 * holder is created once per inflated view and read back from its tag on every call.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * Menu rows with badge counts.
 */
public class WorkflowMenuAdapter extends BaseAdapter {

	private List<WorkflowMenuItem> items;
	private LayoutInflater inflater;

	public WorkflowMenuAdapter(Context context, List<WorkflowMenuItem> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder = null;
		if (convertView == null) {
			holder = new MenuViewHolder();
			// Inflating with a null parent means the item layout's root layout parameters are not
			// applied.
			convertView = inflater.inflate(R.layout.item_workflow_main, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			holder.countView = (TextView) convertView.findViewById(R.id.item_count);
			convertView.setTag(holder);
		}
		holder = (MenuViewHolder) convertView.getTag();

		WorkflowMenuItem menuItem = items.get(position);
		holder.nameView.setText(menuItem.name);
		// Only positions 0 and 1 set an icon. Other positions keep the layout's default icon or
		// the one left by the recycled view.
		if (position == 0) {
			holder.icon.setImageResource(R.drawable.handling_list_icon);
		} else if (position == 1) {
			holder.icon.setImageResource(R.drawable.workflow__copyto);
		}

		// The divider is hidden under the last row only, and restored on other rows because views
		// are recycled.
		if (position == items.size() - 1) {
			convertView.findViewById(R.id.iv_item_line).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.iv_item_line).setVisibility(View.VISIBLE);
		}

		long count = menuItem.count;
		// For example, 0 hides the badge, 5 shows "5" and 150 shows "99+".
		if (count > 0) {
			if (count > 99) {
				holder.countView.setText("99+");
			} else {
				holder.countView.setText("" + count);
			}
			holder.countView.setVisibility(View.VISIBLE);
		} else {
			holder.countView.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class WorkflowMenuItem {
		public String name;
		public int type;
		public long count;
	}

	public static class MenuViewHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView countView;
	}

}
