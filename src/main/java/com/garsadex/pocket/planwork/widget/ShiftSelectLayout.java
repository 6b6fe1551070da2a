/*
 * Builds a horizontal strip of tappable items, one per data entry plus an optional trailing "+"
 * item, inside a single LinearLayout held by this scroll view. setDatas, setAddShiftListener and
 * setLoading each call rebuild, which clears and recreates every item. The click listener setters
 * do not rebuild, because the item handlers read the listener fields at click time. While loading,
 * only a placeholder item is shown.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.planwork.utils.PwActionUtils;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 班次选择面板: 每个班次一项 (名称与上下班时间, 以班次颜色为底), 最后一项为新建班次.
 */
public class ShiftSelectLayout extends HorizontalScrollView {

	private final LinearLayout container;
	/**
	 * Own copy of the last list given to setDatas. getDatas returns this live list, so changing it
	 * directly does not rebuild the items.
	 */
	private final List<WheelDataSource> datas = new ArrayList<WheelDataSource>();
	private PwActionUtils.OnPwShiftClickListener shiftClickListener;
	private OnShiftClickListener onShiftClickListener;
	private OnShiftLongClickListener onShiftLongClickListener;
	private OnAddShiftListener addShiftListener;
	/**
	 * While true, rebuild shows only the placeholder and ignores datas and the add item.
	 */
	private boolean loading;

	public ShiftSelectLayout(Context context) {
		this(context, null);
	}

	public ShiftSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public interface OnShiftClickListener {
		void onShiftClick(WheelDataSource ds);
	}

	public interface OnShiftLongClickListener {
		void onShiftLongClick(WheelDataSource ds);
	}

	public interface OnAddShiftListener {
		void onAddShift();
	}

	/** 班次 (PwShiftLinkVo) 或其他 WheelDataSource 项. */
	public void setDatas(List<? extends WheelDataSource> list) {
		datas.clear();
		if (list != null) datas.addAll(list);
		rebuild();
	}

	public List<WheelDataSource> getDatas() {
		return datas;
	}

	/**
	 * Called only for entries that are PwShiftLinkVo.
	 */
	public void setOnShiftClickListener(PwActionUtils.OnPwShiftClickListener listener) {
		this.shiftClickListener = listener;
	}

	public void setOnShiftClickListener(OnShiftClickListener listener) {
		this.onShiftClickListener = listener;
	}

	public void setOnShiftLongClickListener(OnShiftLongClickListener listener) {
		this.onShiftLongClickListener = listener;
	}

	/** 点击 "新建班次" 项. */
	public void setAddShiftListener(OnAddShiftListener listener) {
		this.addShiftListener = listener;
		rebuild();
	}

	/** 班次列表加载中时只显示 "..." 一项. */
	public void setLoading(boolean loading) {
		this.loading = loading;
		rebuild();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Converts dp to pixels with the display density and truncates the result; 12 at density 2.0
	 * gives 24.
	 */
	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private TextView newItem(String text, int color) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(color);
		tv.setPadding(dp(12), dp(8), dp(12), dp(8));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(6), dp(6), dp(6), dp(6));
		tv.setLayoutParams(lp);
		return tv;
	}

	private static int parseColor(String color) {
		try {
			// A null or unparseable color string falls back to gray instead of throwing.
			return color != null ? Color.parseColor(color) : Color.GRAY;
		} catch (IllegalArgumentException e) {
			return Color.GRAY;
		}
	}

	private void rebuild() {
		container.removeAllViews();
		if (loading) {
			container.addView(newItem("...", Color.LTGRAY));
			return;
		}
		for (final WheelDataSource ds : datas) {
			// Shift entries show their name and formatted times on their own color; other entries
			// show their title and items joined by spaces on gray.
			final PwShiftLinkVo shift = ds instanceof PwShiftLinkVo ? (PwShiftLinkVo) ds : null;
			TextView tv = shift != null
					? newItem(shift.name + "\n" + PwPlanUtils.formatLinkInfo(getContext(), shift), parseColor(shift.color))
					: newItem(ds.getTitle() + "\n" + TextUtils.join(" ", ds.getItems()), Color.GRAY);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both click listeners may fire for one tap, the shift-specific one first.
					if (shiftClickListener != null && shift != null) shiftClickListener.onClick(shift);
					if (onShiftClickListener != null) onShiftClickListener.onShiftClick(ds);
				}
			});
			tv.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed when no listener is set.
					if (onShiftLongClickListener == null) return false;
					onShiftLongClickListener.onShiftLongClick(ds);
					return true;
				}
			});
			container.addView(tv);
		}
		// The "+" item appears only once an add listener is set, at the end of the strip.
		if (addShiftListener != null) {
			TextView add = newItem("+", Color.LTGRAY);
			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addShiftListener.onAddShift();
				}
			});
			container.addView(add);
		}
	}
}
