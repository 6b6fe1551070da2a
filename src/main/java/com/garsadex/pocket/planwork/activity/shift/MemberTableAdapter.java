/*
 * Turns a PwDetailVo into the table model: a header row of day cells, then one row per line with a
 * name header and one ShiftListItem per cell, each resolved to its shift through plan.shiftLinks
 * and linked to its neighbours. Subclasses change only how date and name cells look, by overriding
 * dateItem and nameItem. assignShift and removeMembers edit the same plan object in place, so
 * getModel has to be called again to show their changes.
 */
package com.garsadex.pocket.planwork.activity.shift;

import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.vo.PwTableCellVo;
import com.garsadex.pocket.planwork.vo.PwTableLineVo;
import com.garsadex.pocket.planwork.widget.item.LabelItem;
import com.garsadex.pocket.planwork.widget.item.MemberItem;
import com.garsadex.pocket.planwork.widget.item.PairItem;
import com.garsadex.pocket.planwork.widget.item.SimpleItem;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.planwork.widget.shift.model.ShiftItemList;
import com.garsadex.pocket.planwork.widget.table.controller.TableSource;
import com.garsadex.pocket.planwork.widget.tree.ItemGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 周排班表的数据: 第0行为 "成员" 与各天的星期/日期, 其后每人一行 (姓名与各天的班次).
 * row/column 从0起, 不含表头行与姓名列.
 */
public class MemberTableAdapter extends TableSource {

	protected final PwDetailVo plan;
	private int selectedRow = -1;

	public MemberTableAdapter(PwDetailVo plan) {
		this.plan = plan;
	}

	public PwDetailVo getPlan() {
		return plan;
	}

	/** 天数 (列数, 不含姓名列). */
	public int getRowCount() {
		// Counts the entries of plan.times.dates, so a plan with seven dates gives 7; a missing
		// plan or times gives 0.
		return plan != null && plan.times != null ? plan.times.dates.size() : 0;
	}

	private List<PwTableLineVo> lines() {
		// An empty list is returned when there are no lines, so loops over it run zero times;
		// adding to that list does not change the plan.
		return plan != null && plan.lines != null ? plan.lines : new ArrayList<PwTableLineVo>();
	}

	protected LabelItem nameItem(final PwTableLineVo line) {
		return new SimpleItem() {
			@Override
			public String getLabel() {
				return line.contact != null ? line.contact.name : "";
			}
		};
	}

	/** 表头的日期格: 周排班表 (WeeklyTableAdapter) 取 PairItem. */
	protected TypedItem dateItem(final String first, final String second) {
		return new PairItem() {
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
	public ItemGroup getModel() {
		ItemGroup group = new ItemGroup();
		ShiftItemList header = new ShiftItemList();
		header.setHeader(MemberItem.getInstance());
		// Both formats follow the device locale: the weekday abbreviation becomes the first text
		// and the unpadded month/day the second.
		final SimpleDateFormat week = new SimpleDateFormat("EEE", Locale.getDefault());
		final SimpleDateFormat day = new SimpleDateFormat("M/d", Locale.getDefault());
		if (plan != null && plan.times != null) {
			for (final Long date : plan.times.dates) {
				header.addItem(dateItem(week.format(new Date(date)), day.format(new Date(date))));
			}
		}
		group.header = header;
		for (PwTableLineVo line : lines()) {
			ShiftItemList row = new ShiftItemList();
			row.setHeader(nameItem(line));
			List<ShiftListItem> cells = new ArrayList<ShiftListItem>();
			if (line.cells != null) {
				for (PwTableCellVo cell : line.cells) {
					// A null cell gets a null shift, and a shiftId with no entry in shiftLinks
					// also yields null, which draws an empty, transparent cell.
					cells.add(new ShiftListItem(cell, cell != null ? plan.shiftLinks.get(cell.shiftId) : null));
				}
			}
			// The edge and link flags are computed once here over the whole row; ShiftListItem
			// only returns what was stored.
			link(cells);
			for (TypedItem item : cells) row.addItem(item);
			group.children.add(row);
		}
		return group;
	}

	/** 标出两端与相邻同一班次的格. */
	static void link(List<ShiftListItem> cells) {
		// With shift ids A, A, B, cell 0 is leftEdge and linkedRight, cell 1 is linkedLeft only,
		// and cell 2 is rightEdge only; a single cell is both edges. Cells without a shift never
		// link.
		for (int i = 0; i < cells.size(); i++) {
			ShiftListItem c = cells.get(i);
			c.leftEdge = i == 0;
			c.rightEdge = i == cells.size() - 1;
			c.linkedLeft = i > 0 && same(cells.get(i - 1), c);
			c.linkedRight = i < cells.size() - 1 && same(c, cells.get(i + 1));
		}
	}

	private static boolean same(ShiftListItem a, ShiftListItem b) {
		return a.shift != null && b.shift != null && a.shift.id == b.shift.id;
	}

	/** 给某人某天排班; 有改动时返回 true. */
	public boolean assignShift(int row, int column, PwShiftLinkVo shift) {
		List<PwTableLineVo> lines = lines();
		// Out-of-range indexes or a null shift leave the plan untouched and return false.
		if (shift == null || row < 0 || row >= lines.size()) return false;
		PwTableLineVo line = lines.get(row);
		if (line.cells == null || column < 0 || column >= line.cells.size()) return false;
		PwTableCellVo cell = line.cells.get(column);
		// The shift is registered in shiftLinks before the comparison, so it is stored even when
		// the cell already had it and false is returned.
		plan.shiftLinks.put(shift.id, shift);
		if (cell.shiftId == shift.id) return false;
		cell.shiftId = shift.id;
		return true;
	}

	/** 每人每天都已排班. */
	public boolean isFilled() {
		for (PwTableLineVo line : lines()) {
			if (line.cells == null) continue;
			for (PwTableCellVo cell : line.cells) {
				// A null cell or shiftId 0 counts as unassigned; lines without a cell list are
				// skipped, so a plan with no lines counts as filled.
				if (cell == null || cell.shiftId == 0) return false;
			}
		}
		return true;
	}

	/** 去掉这些人的行. */
	public void removeMembers(List<Long> memberIds) {
		if (memberIds == null || plan == null || plan.lines == null) return;
		List<PwTableLineVo> kept = new ArrayList<PwTableLineVo>();
		for (PwTableLineVo line : plan.lines) {
			// Lines are matched by personId; a new list replaces plan.lines and keeps the order of
			// the lines that stay.
			if (!memberIds.contains(line.personId)) kept.add(line);
		}
		plan.lines = kept;
	}

	@Override
	public int getSelectedPosition() {
		return -1;
	}

	@Override
	public void setSelectedRow(int position) {
		selectedRow = position;
	}

	/** 选中的行, 没有时为 -1. */
	public int getCurrentIndex() {
		return selectedRow;
	}
}
