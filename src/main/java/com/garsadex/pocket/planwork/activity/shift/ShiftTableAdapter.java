/*
 * Monthly variant of MemberTableAdapter: date headers become DualTextItem, name cells become
 * LinkedCellItem holding the line's contact, and updateShifts writes a whole row back from a
 * per-person result. The review flag is only stored and exposed.
 */
package com.garsadex.pocket.planwork.activity.shift;

import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.vo.PwTableCellVo;
import com.garsadex.pocket.planwork.vo.PwTableLineVo;
import com.garsadex.pocket.planwork.widget.item.DualTextItem;
import com.garsadex.pocket.planwork.widget.item.LabelItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;

import java.util.List;

/**
 * 月排班表的数据: 同周排班表, 但每行的人员格 (LinkedCellItem) 可打开此人的月排班表进行编辑;
 * 预览时 (review) 只看.
 */
public class ShiftTableAdapter extends MemberTableAdapter {

	private final boolean review;

	public ShiftTableAdapter(PwDetailVo plan, boolean review) {
		super(plan);
		this.review = review;
	}

	public boolean isReview() {
		return review;
	}

	/** 月排班表 (MonthlyTableAdapter) 的日期格为 DualTextItem. */
	@Override
	protected TypedItem dateItem(final String first, final String second) {
		return new DualTextItem() {
			@Override
			public String getFirstText() {
				return first;
			}

			@Override
			public String getSecondText() {
				return second;
			}
		};
	}

	@Override
	protected LabelItem nameItem(PwTableLineVo line) {
		return new LinkedCellItem(line.contact);
	}

	/** 用单人月表的结果更新第 row 人各天的班次 (shifts 按日期排列, null 为未排班). */
	public void updateShifts(int row, List<PwShiftLinkVo> shifts) {
		// A bad row index, missing lines or a null list make the call do nothing.
		if (plan == null || plan.lines == null || row < 0 || row >= plan.lines.size() || shifts == null) return;
		PwTableLineVo line = plan.lines.get(row);
		if (line.cells == null) return;
		// The loop stops at the shorter list, so 31 cells and 30 shifts leave the last day as it
		// was.
		for (int i = 0; i < line.cells.size() && i < shifts.size(); i++) {
			PwShiftLinkVo shift = shifts.get(i);
			PwTableCellVo cell = line.cells.get(i);
			if (cell == null) continue;
			// A null entry clears the day to 0, which isFilled counts as unassigned; a non-null
			// entry is also added to shiftLinks so getModel can resolve it.
			cell.shiftId = shift != null ? shift.id : 0;
			if (shift != null) plan.shiftLinks.put(shift.id, shift);
		}
	}
}
