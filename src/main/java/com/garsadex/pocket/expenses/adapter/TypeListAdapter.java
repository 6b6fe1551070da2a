/*
 * Holds a private list of PurchaseTypeVo and shows each type as a row with its icon and name.
 * setTypes replaces the contents and move reorders them, and both redraw. getTypes hands back that
 * same list, not a copy, so the screen reads the current order straight from it. Rows are built in
 * code and reused through a ViewHolder kept in the row's tag.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.uin.widget.IconImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The expense types in the manager's sortable list: icon and name per row. It keeps its own copy
 * of the list, so a drag reorders the copy until the screen reads it back with getTypes.
 */
public class TypeListAdapter extends BaseAdapter {
	private final Context context;
	private final ImageWorker imageWorker;
	private final List<PurchaseTypeVo> types = new ArrayList<PurchaseTypeVo>();

	public TypeListAdapter(Context context) {
		this.context = context;
		// One image fetcher per adapter, shared by every row's icon.
		this.imageWorker = new ImageWorker2(context).getImageFetcher();
	}

	public void setTypes(List<PurchaseTypeVo> list) {
		// Cleared before copying, so a null list leaves the adapter empty rather than unchanged.
		types.clear();
		if (list != null) {
			types.addAll(list);
		}
		notifyDataSetChanged();
	}

	public List<PurchaseTypeVo> getTypes() {
		// Edits made through this reference change the adapter's data but do not redraw until
		// notifyDataSetChanged is called.
		return types;
	}

	/** Moves the row at from to the position to, shifting the rows between. */
	public void move(int from, int to) {
		// Out-of-range indices are ignored with no error.
		if (from < 0 || from >= types.size() || to < 0 || to >= types.size()) {
			return;
		}
		// The target index refers to the list after removal. With [A, B, C, D], move(0, 2) removes
		// A to get [B, C, D] and then inserts it to get [B, C, A, D].
		PurchaseTypeVo type = types.remove(from);
		types.add(to, type);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public PurchaseTypeVo getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so a row's id changes whenever it is moved.
		return position;
	}

	private static class ViewHolder {
		IconImageView icon;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			int pad = dp(12);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setBackgroundColor(Color.WHITE);
			// AbsListView.LayoutParams is used because the row is a direct child of the list view.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder.icon = new IconImageView(context);
			int size = dp(36);
			row.addView(holder.icon, new LinearLayout.LayoutParams(size, size));
			holder.name = new TextView(context);
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.name.setTextColor(Color.parseColor("#333333"));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			// The left margin gives the same gap between icon and name as the row's padding.
			lp.leftMargin = pad;
			row.addView(holder.name, lp);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PurchaseTypeVo type = types.get(position);
		holder.icon.setPurchaseType(type, imageWorker);
		holder.name.setText(type.value);
		return convertView;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
