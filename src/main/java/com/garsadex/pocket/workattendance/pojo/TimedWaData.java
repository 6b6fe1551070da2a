/*
 * Pairs an attendance record with a long time value.
 */
package com.garsadex.pocket.workattendance.pojo;

import com.garsadex.pocket.workattendance.model.AttendanceRecord;

public class TimedWaData {
    public AttendanceRecord detail;
    public long time;
}
