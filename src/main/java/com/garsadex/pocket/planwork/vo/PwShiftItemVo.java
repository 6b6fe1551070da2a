/*
 * Holds one on-work or off-work clock slot of a shift. fromPb and fromPbList build slots from
 * PB_PwShiftDetail, and bindClocks attaches the matching clock records. compareTo orders slots by
 * time, then group index, then type.
 */
package com.garsadex.pocket.planwork.vo;

import com.garsadex.pocket.protobuf.PB_PwShiftDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 班次中的一次打卡 (上班或下班): 规定时间与可打卡的时间段, 以及配上的打卡记录.
 * 时间由协议给出时为相对当天的偏差, 经 PwUseDayDataVo.shiftItemForward 转为实际时间.
 */
public class PwShiftItemVo implements Comparable<PwShiftItemVo> {

	public long shiftId; // 班次ID
	public int index; // 第几个班组 (从0起), 同一班组的上下班序号相同
	public int type; // 0 上班, 1 下班
	public int actionType; // 同 type, 供消息列表使用
	public long time; // 规定的打卡时间
	public long startTime; // 可打卡的开始时间
	public long endTime; // 可打卡的结束时间
	public PwClockInfoVo clockInfo; // 对应的打卡记录, 未打卡为 null
	public PwClockInfoVo signRecord; // bindClocks 时配上的打卡记录, 同 clockInfo

	public static PwShiftItemVo fromPb(PB_PwShiftDetail pb) {
		// Both index and clock_type are required; a detail missing either yields null.
		if (pb == null || pb.index == null || pb.clock_type == null) return null;
		PwShiftItemVo vo = new PwShiftItemVo();
		vo.index = pb.index;
		vo.type = vo.actionType = pb.clock_type;
		vo.time = pb.standard != null ? pb.standard : 0;
		// A missing begin or end collapses the window onto the standard time.
		vo.startTime = pb.begin != null ? pb.begin : vo.time;
		vo.endTime = pb.end != null ? pb.end : vo.time;
		return vo;
	}

	/** 转换列表, 无效的条目略去; pbs 为 null 时得空列表. */
	public static List<PwShiftItemVo> fromPbList(List<PB_PwShiftDetail> pbs) {
		List<PwShiftItemVo> list = new ArrayList<PwShiftItemVo>();
		if (pbs == null) return list;
		for (PB_PwShiftDetail pb : pbs) {
			PwShiftItemVo vo = fromPb(pb);
			if (vo != null) list.add(vo);
		}
		return list;
	}

	/** 按序号与上下班类型给每一项配上打卡记录. */
	public static void bindClocks(List<PwShiftItemVo> items, List<PwClockInfoVo> clocks) {
		if (items == null) return;
		for (PwShiftItemVo item : items) {
			if (item == null) continue;
			// The previous binding is cleared first, so rebinding against a list with no match
			// leaves clockInfo null.
			item.clockInfo = null;
			if (clocks != null) {
				for (PwClockInfoVo clock : clocks) {
					// The first clock with the same index and clock type wins; any later
					// duplicates are ignored.
					if (clock != null && clock.index == item.index && clock.clockType == item.type) {
						item.clockInfo = clock;
						// An item with shift ID 0 takes the clock's shiftId; a nonzero ID is kept.
						if (item.shiftId == 0) item.shiftId = clock.shiftId;
						break;
					}
				}
			}
			item.signRecord = item.clockInfo;
		}
	}

	@Override
	public int compareTo(PwShiftItemVo another) {
		// Example: with equal times, index 0 sorts before index 1; with equal index as well, type
		// 0 (on work) comes before type 1.
		if (time != another.time) return time < another.time ? -1 : 1;
		if (index != another.index) return index < another.index ? -1 : 1;
		return type < another.type ? -1 : (type == another.type ? 0 : 1);
	}

	@Override
	public String toString() {
		return "PwShiftItemVo{shiftId=" + shiftId + ", index=" + index + ", type=" + type + ", time=" + time
				+ ", startTime=" + startTime + ", endTime=" + endTime + ", clockInfo=" + clockInfo + "}";
	}
}
