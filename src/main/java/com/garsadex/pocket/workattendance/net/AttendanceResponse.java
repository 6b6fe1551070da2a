/*
 * A plain holder with two public lists and no logic; callers fill and read them directly.
 */
package com.garsadex.pocket.workattendance.net;

import java.util.List;

/**
 * 考勤记录的一页日期 (毫秒), 以及其中有加班记录的日期.
 */
public class AttendanceResponse {
    public List<Long> dates;
    public List<Long> overtimeDates;
}
