/*
 * A plain holder of one day's overtime counts and attendance places, with no logic; callers split
 * originalAddress themselves.
 */
package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.util.List;

/**
 * 一天的加班统计: 加班与未加班的人数, 考勤地点.
 */
public class OverTimeSummary {
    public int workOverTimeCount;
    public int unworkOverTimeCount;
    /** "经度,纬度,地点" */
    public String originalAddress;
    public List<WaPosition> moreAddressList;
}
