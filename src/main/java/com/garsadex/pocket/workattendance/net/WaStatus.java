package com.garsadex.pocket.workattendance.net;

/**
 * 外勤统计的三类人数 (外勤人员, 出差人员, 其他) 与更新时间.
 */
public class WaStatus {
    public int fieldPersonnelCount;

    public int businessTravelCount;

    public int otherCount;

    public long updateTime;
}
