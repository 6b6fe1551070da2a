/*
 * Represents one roster cell and converts it to and from PB_PwCell. copy and copyList produce new
 * cell objects with the same date, shift id and version.
 */
package com.garsadex.pocket.planwork.vo;

import com.garsadex.pocket.protobuf.PB_PwCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 排班表的一格: 某人某天的班次. shiftId 为 0 表示未排班.
 */
public class PwTableCellVo {

	public long date; // 当天 0 点
	public long shiftId; // 班次ID
	public int shiftVersion;

	public PwTableCellVo() {
	}

	public PwTableCellVo(long date, long shiftId) {
		this.date = date;
		this.shiftId = shiftId;
	}

	public PwTableCellVo copy() {
		PwTableCellVo vo = new PwTableCellVo(date, shiftId);
		vo.shiftVersion = shiftVersion;
		return vo;
	}

	public static List<PwTableCellVo> copyList(List<PwTableCellVo> cells) {
		List<PwTableCellVo> list = new ArrayList<PwTableCellVo>();
		if (cells == null) return list;
		// null entries stay null in the copy, keeping positions aligned with the source list.
		for (PwTableCellVo c : cells) list.add(c != null ? c.copy() : null);
		return list;
	}

	public static PwTableCellVo fromPb(PB_PwCell pb) {
		// A cell without a date yields null, which PwTableLineVo.fromPb drops; a missing shift id
		// becomes 0, meaning unscheduled.
		if (pb == null || pb.date == null) return null;
		PwTableCellVo vo = new PwTableCellVo(pb.date, pb.sf_id != null ? pb.sf_id : 0);
		vo.shiftVersion = pb.sf_ver != null ? pb.sf_ver : 0;
		return vo;
	}

	public PB_PwCell toPb() {
		PB_PwCell pb = new PB_PwCell();
		pb.date = date;
		pb.sf_id = shiftId;
		pb.sf_ver = shiftVersion;
		return pb;
	}
}
