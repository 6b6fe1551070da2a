/*
 * Shows a shift's on-work and off-work times as a vertical list of WorkTimeItemView rows, two per
 * group. setShiftGroups copies the groups into its own list, and rebuild recreates all rows from
 * that list. Each row is given the item object held in the list, so time edits made through a row
 * land in the copies returned by getPwShiftGroupVoList.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.widget.dialog.ShiftEditDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 班次的上下班时间: 每个班组一对 WorkTimeItemView (上班, 下班).
 */
public class PwWorkTimeLayoutView extends LinearLayout {

	/**
	 * Times are milliseconds from midnight, so 9 * HOUR is 09:00.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	private final List<PwShiftGroupVo> groups = new ArrayList<PwShiftGroupVo>();
	/** By default a time opens the picker (ShiftEditDialog's wheel page). */
	private WorkTimeItemView.OnTimeItemClickListener listener = ShiftEditDialog.TIME_PICKER;

	public PwWorkTimeLayoutView(Context context) {
		this(context, null);
	}

	public PwWorkTimeLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	private static PwShiftItemVo item(int index, int type, long time) {
		PwShiftItemVo item = new PwShiftItemVo();
		item.index = index;
		item.type = item.actionType = type;
		// time, startTime and endTime all get the same value.
		item.time = item.startTime = item.endTime = time;
		return item;
	}

	/** 新建班次的默认时间: 一个班组, 09:00 上班, 18:00 下班. */
	public List<PwShiftGroupVo> getDefaultShiftGroups() {
		List<PwShiftGroupVo> list = new ArrayList<PwShiftGroupVo>();
		PwShiftGroupVo g = new PwShiftGroupVo();
		// signInfo points at the on-work item itself.
		g.onWorkItem = g.signInfo = item(0, 0, 9 * HOUR);
		g.offWorkItem = item(0, 1, 18 * HOUR);
		list.add(g);
		return list;
	}

	/** 显示这些班组 (复制一份, 修改不影响传入的班组). */
	public void setShiftGroups(List<PwShiftGroupVo> shiftGroups) {
		groups.clear();
		if (shiftGroups != null) {
			for (PwShiftGroupVo src : shiftGroups) {
				if (src == null) continue;
				PwShiftGroupVo g = new PwShiftGroupVo();
				g.onWorkItem = copy(src.onWorkItem);
				g.offWorkItem = copy(src.offWorkItem);
				// signInfo follows the on-work copy, or the off-work copy when there is no on-work
				// item.
				g.signInfo = g.onWorkItem != null ? g.onWorkItem : g.offWorkItem;
				groups.add(g);
			}
		}
		rebuild();
	}

	private static PwShiftItemVo copy(PwShiftItemVo src) {
		if (src == null) return null;
		// The copy carries index, type, times and shiftId; other fields of the source, such as
		// clockInfo, are not copied.
		PwShiftItemVo item = item(src.index, src.type, src.time);
		item.shiftId = src.shiftId;
		item.startTime = src.startTime;
		item.endTime = src.endTime;
		return item;
	}

	/** 当前 (含修改) 的班组. */
	public List<PwShiftGroupVo> getPwShiftGroupVoList() {
		// The list is new, but its groups are the same objects shown in the rows.
		return new ArrayList<PwShiftGroupVo>(groups);
	}

	public void setOnTimeItemClickListener(WorkTimeItemView.OnTimeItemClickListener listener) {
		this.listener = listener;
		// Rows are rebuilt so that existing rows get the new listener.
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		for (PwShiftGroupVo g : groups) {
			addItem(g.onWorkItem);
			addItem(g.offWorkItem);
		}
	}

	private void addItem(PwShiftItemVo item) {
		// A group missing one of its items shows only the other.
		if (item == null) return;
		WorkTimeItemView view = new WorkTimeItemView(getContext());
		view.setItem(item);
		view.setOnTimeItemClickListener(listener);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
