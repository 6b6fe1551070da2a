/*
 * A plain holder read and written field by field, with no checks; autoSign starts false.
 */
package com.garsadex.pocket.workattendance.net;

import java.util.List;

/**
 * 考勤的应用设置: 个人自动签到开关与各次打卡提醒.
 */
public class AttendanceSettings {
    public boolean autoSign;
    public List<AttendanceRemind> reminds;
}
