/*
 * Pairs a clock status with how many people have it and the expected total, for one row of the
 * statistics home page.
 */
package com.garsadex.pocket.planwork.vo;

import com.garsadex.pocket.protobuf.PB_PwStatDayTotal;

/**
 * 统计首页的一行: 某一打卡状态的人数与总人数.
 */
public class PwStatisticsProgressVo {

	public int actionType; // 打卡状态 (PB_PwStatType)
	public int count; // 该状态的人数
	public int total; // 应打卡的总人数

	public PwStatisticsProgressVo() {
	}

	public PwStatisticsProgressVo(int actionType, int count, int total) {
		this.actionType = actionType;
		this.count = count;
		this.total = total;
	}

	public static PwStatisticsProgressVo fromPb(PB_PwStatDayTotal pb, int total) {
		if (pb == null) return null;
		// count is the size of the users list, or 0 when that list is absent; total comes from the
		// caller.
		return new PwStatisticsProgressVo(pb.stat_type != null ? pb.stat_type : 0,
				pb.users != null ? pb.users.size() : 0, total);
	}
}
