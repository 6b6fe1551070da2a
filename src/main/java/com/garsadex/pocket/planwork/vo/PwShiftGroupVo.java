/*
 * Pairs sorted shift items into groups. Each on-work item opens a new group. An off-work item
 * joins the current group, unless there is no group yet or the current one already holds an
 * off-work item; then it starts a group alone.
 */
package com.garsadex.pocket.planwork.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 班组: 一次上班打卡与其后的下班打卡.
 */
public class PwShiftGroupVo {

	public PwShiftItemVo onWorkItem; // 上班, 可为 null
	public PwShiftItemVo offWorkItem; // 下班, 可为 null
	public PwShiftItemVo signInfo; // 班组的第一次打卡 (上班, 没有时为下班)

	/** 按顺序把上班项与随后的下班项组成班组; items 应已排序. */
	public static List<PwShiftGroupVo> fromItems(List<PwShiftItemVo> items) {
		List<PwShiftGroupVo> groups = new ArrayList<PwShiftGroupVo>();
		if (items == null) return groups;
		PwShiftGroupVo group = null;
		for (PwShiftItemVo item : items) {
			if (item == null) continue;
			if (item.type == 0) {
				group = new PwShiftGroupVo();
				group.onWorkItem = item;
				groups.add(group);
			} else {
				if (group == null || group.offWorkItem != null) {
					group = new PwShiftGroupVo();
					groups.add(group);
				}
				group.offWorkItem = item;
			}
		}
		for (PwShiftGroupVo g : groups) {
			// Example: items on, off, off give two groups. The second group holds only an off-work
			// item, so its signInfo is that item.
			g.signInfo = g.onWorkItem != null ? g.onWorkItem : g.offWorkItem;
		}
		return groups;
	}
}
