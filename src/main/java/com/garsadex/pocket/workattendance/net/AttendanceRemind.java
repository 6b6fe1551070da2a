/*
 * Holds one reminder setting and orders reminders for display. compareTo sorts by session first
 * and then by waType's declared order, with a missing type ranked before any other. For example,
 * session 0 comes before session 1 whatever the types, and within one session a null type sorts
 * first.
 */
package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.protobuf.PB_WaType;

/**
 * 一条上班或下班的打卡提醒设置. 按时段 (session: 0 上午/一次, 1 下午) 再按上下班排序.
 */
public class AttendanceRemind implements Comparable<AttendanceRemind> {
    public PB_WaType waType;
    public boolean enabled;
    /** 上班前几分钟提醒 */
    public int onWorkTime;
    /** 下班后几分钟提醒 */
    public int offWorkTime;
    /** 0 上午 (或一天一次), 1 下午 */
    public int session;
    /** 在列表中的位置 */
    public int position;
    /** 0 一天一次上下班, 1 一天两次 */
    public int signMode;
    public int attendanceMode;

    @Override
    public int compareTo(AttendanceRemind another) {
        if (session != another.session) {
            return session < another.session ? -1 : 1;
        }
        int a = waType == null ? -1 : waType.ordinal();
        int b = another.waType == null ? -1 : another.waType.ordinal();
        // The ordinals and -1 are small, so the subtraction gives the right sign without overflow.
        return a - b;
    }
}
