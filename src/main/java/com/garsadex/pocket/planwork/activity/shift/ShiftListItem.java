/*
 * Adapts one table cell and its resolved shift to the PlanItem view contract: text and background
 * colour come from the shift, and the four edge and link flags are filled in afterwards by
 * MemberTableAdapter.link.
 */
package com.garsadex.pocket.planwork.activity.shift;

import android.graphics.Color;

import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.vo.PwTableCellVo;
import com.garsadex.pocket.planwork.widget.table.cell.item.PlanItem;

/**
 * 排班表中某人某天的一格: 显示班次名称, 以班次颜色为底 (视图类型即颜色); 与相邻同一班次的格相连.
 */
public class ShiftListItem implements PlanItem {

	final PwTableCellVo cell;
	PwShiftLinkVo shift;
	/**
	 * Written by MemberTableAdapter.link after construction; all four stay false until then.
	 */
	boolean leftEdge;
	boolean rightEdge;
	boolean linkedLeft;
	boolean linkedRight;

	public ShiftListItem(PwTableCellVo cell, PwShiftLinkVo shift) {
		this.cell = cell;
		this.shift = shift;
	}

	public PwTableCellVo getCell() {
		return cell;
	}

	public PwShiftLinkVo getShift() {
		return shift;
	}

	@Override
	public String getText() {
		return shift != null ? shift.name : null;
	}

	@Override
	public int getViewType() {
		// No shift or no colour gives a transparent cell, and a colour string that
		// Color.parseColor rejects gives gray instead of throwing.
		if (shift == null || shift.color == null) return Color.TRANSPARENT;
		try {
			return Color.parseColor(shift.color);
		} catch (IllegalArgumentException e) {
			return Color.GRAY;
		}
	}

	@Override
	public boolean isLeftEdge() {
		return leftEdge;
	}

	@Override
	public boolean isRightEdge() {
		return rightEdge;
	}

	@Override
	public boolean isLinkedLeft() {
		return linkedLeft;
	}

	@Override
	public boolean isLinkedRight() {
		return linkedRight;
	}
}
