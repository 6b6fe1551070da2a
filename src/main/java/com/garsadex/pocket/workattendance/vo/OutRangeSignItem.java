/*
 * A plain holder for one shift's out-of-range punch counts, where waType and workIndex together
 * pick the shift.
 */
package com.garsadex.pocket.workattendance.vo;

import com.garsadex.pocket.protobuf.PB_WaType;

/**
 * 考勤分析里一次上班或下班 (workIndex) 范围外打卡的人数, 按外勤、出差、其他分.
 */
public class OutRangeSignItem {
    public PB_WaType waType;
    public int workIndex;
    /** 1 为一天两次上下班 */
    public int twiceMode;
    public int outsideCount;
    public int travelCount;
    public int otherCount;
}
