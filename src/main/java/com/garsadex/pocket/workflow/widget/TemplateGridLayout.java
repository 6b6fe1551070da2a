/*
 * Lays out workflow templates as a vertical stack of horizontal rows, two equal cells per row, and
 * tracks one selected cell. setData copies the given list and rebuilds every row and cell. build
 * and createCell fill the parallel cells and settingViews lists in item order, so index i in
 * either list is item i. setSelectedPosition walks those lists to colour the chosen cell and show
 * only its settings link, and build reapplies the stored selection after each rebuild. Clicks on a
 * cell or on its settings link go to the two listeners with the item's index and the template.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.workflow.common.WorkflowTemplate;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates a new approval type can start from, two per row. Each cell shows the icon and
 * name and, when selected, a link to the template's option settings.
 */
public class TemplateGridLayout extends LinearLayout {

	public interface OnGridItemClickListener {
		void onGridItemClick(View view, int position, WorkflowTemplate item);
	}

	public interface OnItemOptionSettingClickListener {
		void onOptionSettingClick(int position, WorkflowTemplate item);
	}

	private static final int COLUMNS = 2;
	private static final int COLOR_SELECTED = Color.parseColor("#FFF3E0");

	private final List<WorkflowTemplate> items = new ArrayList<WorkflowTemplate>();
	private final List<View> cells = new ArrayList<View>();
	private final List<View> settingViews = new ArrayList<View>();
	/**
	 * -1 selects no cell. Any index outside the items does the same when applied, leaving every
	 * cell white.
	 */
	private int selectedPosition = -1;
	private OnGridItemClickListener itemClickListener;
	private OnItemOptionSettingClickListener optionSettingClickListener;

	public TemplateGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnGridLayoutItemClickListener(OnGridItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnItemOptionSettingClickListener(OnItemOptionSettingClickListener listener) {
		this.optionSettingClickListener = listener;
	}

	/**
	 * The caller's list is copied, so later changes to it are not shown until setData runs again;
	 * null gives an empty grid.
	 */
	public void setData(List<WorkflowTemplate> templates) {
		items.clear();
		if (templates != null) {
			items.addAll(templates);
		}
		build();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		for (int i = 0; i < cells.size(); i++) {
			cells.get(i).setBackgroundColor(i == position ? COLOR_SELECTED : Color.WHITE);
			// INVISIBLE rather than GONE keeps the link's space, so cells keep the same layout
			// when the selection moves; a hidden link also takes no clicks.
			settingViews.get(i).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private int dp(int value) {
		// Converts density-independent pixels to pixels, dropping any fraction through the int
		// cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private void build() {
		removeAllViews();
		cells.clear();
		settingViews.clear();
		LinearLayout row = null;
		for (int i = 0; i < items.size(); i++) {
			// A new row starts at every even index and takes the fixed template height.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
						R.dimen.workflow_template_height)));
			}
			row.addView(createCell(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		if (row != null && items.size() % COLUMNS != 0) {
			// With an odd count the last row holds one cell plus a blank view, so the lone cell
			// keeps half the width; for 5 items, 5 % 2 = 1 and the filler weight is 2 - 1 = 1.
			row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.MATCH_PARENT, COLUMNS - items.size() % COLUMNS));
		}
		setSelectedPosition(selectedPosition);
	}

	private View createCell(final int position) {
		final WorkflowTemplate item = items.get(position);
		LinearLayout cell = new LinearLayout(getContext());
		cell.setOrientation(VERTICAL);
		cell.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(getContext());
		icon.setImageResource(item.iconResId);
		cell.addView(icon, new LayoutParams(dp(36), dp(36)));
		TextView name = new TextView(getContext());
		name.setText(item.name);
		name.setTextColor(Color.parseColor("#333333"));
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		cell.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView setting = new TextView(getContext());
		setting.setText(R.string.workflow_template_setting);
		setting.setTextColor(getResources().getColor(R.color.workflow_ff8000));
		setting.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (optionSettingClickListener != null) {
					optionSettingClickListener.onOptionSettingClick(position, item);
				}
			}
		});
		cell.addView(setting, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onGridItemClick(v, position, item);
				}
			}
		});
		cells.add(cell);
		settingViews.add(setting);
		return cell;
	}
}
