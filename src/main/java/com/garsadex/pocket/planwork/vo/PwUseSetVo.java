/*
 * Holds a person's auto-clock switch and clock reminders and converts them from PB_PwUserSet.
 * Reminders from the single server list go either to the two-times list or to the four-times list,
 * never both, and setType records which one was filled. clone gives a copy whose lists and
 * reminders are new objects, so editing them leaves the original untouched.
 */
package com.garsadex.pocket.planwork.vo;

import com.garsadex.pocket.protobuf.PB_PwAwokeSet;
import com.garsadex.pocket.protobuf.PB_PwUserSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人的自动打卡与打卡提醒设置. 提醒分两种: 一天两次打卡 (一个班组) 与四次打卡 (两个班组).
 */
public class PwUseSetVo implements Cloneable {

	public boolean isOpenAutoSign;
	public int setType; // 1 只有两次的提醒, 2 只有四次的提醒, 3 两种都有
	public int version;
	public List<PwAwokeSetVo> twoTimesSetList = new ArrayList<PwAwokeSetVo>();
	public List<PwAwokeSetVo> fourTimesSetList = new ArrayList<PwAwokeSetVo>();

	/** 一个打卡提醒. */
	public static class PwAwokeSetVo implements Cloneable {
		public int pwAwokeSetType; // 1 两次打卡, 2 四次打卡
		public int shiftType; // 0 上班, 1 下班
		public int shiftIndex; // 第几个班组 (从1起)
		public int index; // 第几个班组 (从0起)
		public int offsetMinute; // 提前的分钟数
		public boolean vaild; // 是否开启

		public static PwAwokeSetVo fromPb(PB_PwAwokeSet pb, int awokeSetType) {
			if (pb == null) return null;
			PwAwokeSetVo vo = new PwAwokeSetVo();
			vo.pwAwokeSetType = awokeSetType;
			vo.index = pb.index != null ? pb.index : 0;
			vo.shiftType = pb.clock_type != null ? pb.clock_type : 0;
			// shiftIndex is always index plus one; toPb sends only index.
			vo.shiftIndex = vo.index + 1;
			vo.offsetMinute = pb.offset_minute != null ? pb.offset_minute : 0;
			vo.vaild = pb.vaild != null && pb.vaild;
			return vo;
		}

		public PB_PwAwokeSet toPb() {
			PB_PwAwokeSet pb = new PB_PwAwokeSet();
			pb.index = index;
			pb.clock_type = shiftType;
			pb.offset_minute = offsetMinute;
			// pwAwokeSetType and shiftIndex are not sent; fromPb recovers the type from the list
			// size.
			pb.vaild = vaild;
			return pb;
		}

		@Override
		public PwAwokeSetVo clone() {
			try {
				return (PwAwokeSetVo) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}

		/** 同一类型, 同一打卡 (序号与上下班) 的提醒视为同一项, 与开关和分钟数无关. */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof PwAwokeSetVo)) return false;
			PwAwokeSetVo other = (PwAwokeSetVo) o;
			// offsetMinute and vaild are left out of equals and hashCode, so lists and sets treat
			// an edited reminder as the same entry as its original.
			return pwAwokeSetType == other.pwAwokeSetType && index == other.index && shiftType == other.shiftType;
		}

		@Override
		public int hashCode() {
			return (pwAwokeSetType * 31 + index) * 31 + shiftType;
		}
	}

	/** 服务端的提醒列表: 不超过两项的为两次打卡的提醒, 否则为四次打卡的提醒. */
	public static PwUseSetVo fromPb(PB_PwUserSet pb) {
		if (pb == null) return null;
		PwUseSetVo vo = new PwUseSetVo();
		vo.isOpenAutoSign = pb.auto_sign != null && pb.auto_sign;
		vo.version = pb.version != null ? pb.version : 0;
		List<PB_PwAwokeSet> sets = pb.twice_awoke_set;
		if (sets != null && !sets.isEmpty()) {
			// More than two entries means the four-times kind. For example, 2 entries give setType
			// 1 and 4 entries give setType 2. An empty or missing list leaves both lists empty and
			// setType at 0.
			boolean four = sets.size() > 2;
			for (PB_PwAwokeSet s : sets) {
				PwAwokeSetVo a = PwAwokeSetVo.fromPb(s, four ? 2 : 1);
				if (a != null) (four ? vo.fourTimesSetList : vo.twoTimesSetList).add(a);
			}
			vo.setType = four ? 2 : 1;
		}
		return vo;
	}

	/** 深复制, 修改副本中的提醒不影响原设置. */
	@Override
	public Object clone() {
		PwUseSetVo vo;
		try {
			// super.clone copies fields shallowly, so both lists are replaced just below.
			vo = (PwUseSetVo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		vo.twoTimesSetList = copy(twoTimesSetList);
		vo.fourTimesSetList = copy(fourTimesSetList);
		return vo;
	}

	private static List<PwAwokeSetVo> copy(List<PwAwokeSetVo> list) {
		List<PwAwokeSetVo> out = new ArrayList<PwAwokeSetVo>();
		if (list != null) {
			// null reminders stay null in the copy.
			for (PwAwokeSetVo a : list) out.add(a != null ? a.clone() : null);
		}
		return out;
	}
}
