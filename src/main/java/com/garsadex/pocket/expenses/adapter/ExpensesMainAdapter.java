/*
 * Shows the expense menu, one row per entry with an icon, a name and a badge count; ListItemValue
 * holds each row's data, including an Intent. Each bind sets the name and icon, hides the divider
 * on the last row, and shows the badge only for positive counts.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.procuratorate.R;

public class ExpensesMainAdapter extends BaseListAdapter<ExpensesMainAdapter.ListItemValue>{

	public static class ExpensesMainViewHolder {
		public ImageView icon;
		public TextView name;
		/**
		 * 提示数量
		 */
		public TextView count;
	}

	/** 列表每一项的值 */
	public static class ListItemValue {
		public int resId;
		public String name;
		public int hintNum = 0;
		public Intent intent;

		/**
		 * Equality depends on resId only, so two entries with the same icon are equal whatever
		 * their names or counts. Objects that are not ListItemValue fall back to identity.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof ListItemValue) {
				ListItemValue that = (ListItemValue) o;
				return this.resId == that.resId;
			}
			return super.equals(o);
		}

		@Override
		public String toString() {
			return "ListItemValue{" + "resId=" + resId + ", name='" + name + '\'' + ", hintNum=" + hintNum + ", intent=" + intent + '}';
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpensesMainViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ExpensesMainViewHolder();
			convertView = inflater.inflate(R.layout.item_expenses_main, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ExpensesMainViewHolder) convertView.getTag();
		}

		ListItemValue listItemViewValue = items2.get(position);

		viewHolder.name.setText(listItemViewValue.name);
		viewHolder.icon.setImageResource(listItemViewValue.resId);

		// Both branches set the divider, because a recycled last row can later be bound to a
		// middle position.
		if (position == items2.size() - 1) {
			convertView.findViewById(R.id.iv_item_line).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.iv_item_line).setVisibility(View.VISIBLE);
		}
		// A count above 99 shows "99+", 1 to 99 shows the number, and zero or less hides the
		// badge. For example, 150 gives "99+" and 5 gives "5".
		if(listItemViewValue.hintNum >0){
			if(listItemViewValue.hintNum >99){
				viewHolder.count.setText("99+");
			}else{
				viewHolder.count.setText(""+listItemViewValue.hintNum);
			}
			viewHolder.count.setVisibility(View.VISIBLE);
		}else{
		 viewHolder.count.setVisibility(View.GONE);
		}

		return convertView;
	}
	/**
	 * Protected, so only subclasses or code in this package can create it; null is passed to the
	 * base for both context and items.
	 */
	protected ExpensesMainAdapter(){
		super(null,null);
	}

}
