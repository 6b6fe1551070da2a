/*
 * Turns every child into a selectable item: addView gives each child this layout as click listener
 * and, if set, the item background. onClick flips a child's selected state and keeps
 * selectedIndexes, child positions in the order chosen, and previousSelection, the set before the
 * change, then passes both to the listener. In single-select mode a new choice replaces the old
 * one and the last chosen item cannot be unselected by click; in multi-select maxSelection caps
 * the count. Text size, color, item background, cap and mode come from the SelectLayout styleable.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 可选item layout
 */
public class SelectLayout extends CommonShowItemLayout implements View.OnClickListener {

	// values for text item
	protected int textSize;
	protected int textColor;
	protected boolean multiSelect;
	protected OnSelectChangedListener selectListener;
	protected ColorStateList textColorList;
	private int backgroundColor;
	/** **optional** item background resource, backgroundColor is used when absent */
	private Integer itemBackgroundRes;
	/** Max selection */
	protected int maxSelection = Integer.MAX_VALUE;

	// cache children selected
	protected Set<Integer> selectedIndexes = new LinkedHashSet<Integer>();

	// cache previous selection
	protected Set<Integer> previousSelection = new LinkedHashSet<Integer>();

	public SelectLayout(Context context) {
		super(context);
	}

	public SelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setItemBg(int bgRes) {
		this.itemBackgroundRes = bgRes;
	}

	@Override
	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);
		// Defaults before XML: text size is 15 times density in pixels, 45 px at density 3, and
		// multi-select is on.
		textSize = (int) (context.getResources().getDisplayMetrics().density * 15);
		textColor = 0xff333333;
		multiSelect = true;

		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.SelectLayout);
			if (ta != null) {

				textColorList = ta.getColorStateList(0);
				if (textColorList == null) {
					textColor = ta.getColor(0, textColor);
				}
				textSize = ta.getDimensionPixelSize(1, textSize);
				if (ta.hasValue(2)) {
					itemBackgroundRes = ta.getResourceId(2, 0);
					// A present attribute that yields no resource id counts as absent, so
					// addTextItem falls back to backgroundColor.
					if (itemBackgroundRes == 0) {
						itemBackgroundRes = null;
					}
				}

				maxSelection = ta.getInt(3, maxSelection);
				multiSelect = ta.getBoolean(4, multiSelect);

			}
		}
	}

	public ColorStateList getTextColorList() {
		return textColorList;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (itemBackgroundRes != null) {
			child.setBackgroundResource(itemBackgroundRes);
		}
		child.setOnClickListener(this);
		super.addView(child, index, params);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v.isSelected()) {
			if (!multiSelect) {
				// Single-select: clicking the only selected item is ignored, so one item stays
				// chosen.
				if (selectedIndexes.size() == 1) {
					return;
				}
			}

			v.setSelected(false);

			// update cache
			previousSelection.clear();
			previousSelection.addAll(selectedIndexes);
			selectedIndexes.remove(indexOfChild(v));
		} else {

			// In single-select the count is taken as 0, so a new choice is refused only when
			// maxSelection is 0 or less; with multi-select and a cap of 3, a fourth click is
			// ignored and no event fires.
			if ((multiSelect ? selectedIndexes.size() : 0) >= maxSelection) {
				return;
			}

			v.setSelected(true);

			// update cache
			previousSelection.clear();
			previousSelection.addAll(selectedIndexes);
			if (!multiSelect) {
				// Other selected children are unselected before the set is cleared, leaving only
				// v.
				for (Integer i : selectedIndexes) {
					View old = getChildAt(i);
					if (old != null && old != v) {
						old.setSelected(false);
					}
				}
				selectedIndexes.clear();
			}
			// Stored values are child positions, valid only while no child is inserted or removed
			// before them.
			selectedIndexes.add(indexOfChild(v));
		}

		// notify
		if (selectListener != null) {
			// Both sets are this layout's own fields, changed in place on the next change; a
			// listener that keeps them must copy them.
			selectListener.onSelectChanged(selectedIndexes, previousSelection);
		}
	}

	@SuppressWarnings("deprecation")
	public void setItemSelected(boolean select, int idx) {
		// idx must be a valid child position; no listener is told and multiSelect is not checked
		// here.
		View child = getChildAt(idx);
		if (!select) {
			child.setSelected(select);
			// update cache
			previousSelection.clear();
			previousSelection.addAll(selectedIndexes);
			// Set has no index-based remove, so idx is boxed and removed as a value.
			selectedIndexes.remove(idx);
		} else {
			// At maxSelection further selects are skipped without notice.
			if (selectedIndexes.size() < maxSelection) {
				child.setSelected(select);
				// update cache
				previousSelection.clear();
				previousSelection.addAll(selectedIndexes);
				selectedIndexes.add(idx);
			}
		}
	}

	/** Whether the item at idx is currently selected. */
	public boolean isItemSelected(int idx) {
		return selectedIndexes.contains(idx);
	}

	public List<Integer> getSelectedIndexes() {
		return new ArrayList<Integer>(selectedIndexes);
	}

	/**
	 * 清除当前选中项
	 */
	public void clearSelection() {
		// Only the index set is emptied; children keep their selected look and no listener is
		// told.
		selectedIndexes.clear();
	}

	public void setItemEnabled(boolean enable, int idx) {
		View child = getChildAt(idx);
		if (child != null)
			child.setEnabled(enable);
	}

	public boolean measureWidth(int id) {
		boolean selected = false;
		List<Integer> selectedId = new ArrayList<Integer>(selectedIndexes);
		if (selectedId.contains(id)) {
			selected = true;
		}
		return selected;
	}

	/**
	 * 添加文本标签
	 */
	public void addTextItem(String text) {
		TextView item = new TextView(context);
		item.setGravity(Gravity.CENTER);

		item.setText(text);
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// A color state list from XML wins over the single color.
		if (textColorList != null) {
			item.setTextColor(textColorList);
		} else {
			item.setTextColor(textColor);
		}

		if (itemBackgroundRes != null) {
			item.setBackgroundResource(itemBackgroundRes);
		} else {
			item.setBackgroundColor(backgroundColor);
		}

		addView(item);
	}

	/**
	 * 设置数据变化监听
	 */
	public void setOnSelectChangedListener(OnSelectChangedListener lis) {
		selectListener = lis;
	}

	/**
	 * Select change listener
	 */
	public static interface OnSelectChangedListener {
		void onSelectChanged(Set<Integer> currentSelection, Set<Integer> prevoisSelection);
	}
}
