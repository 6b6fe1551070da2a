/*
 * Carries what an automatic sign-in works from: the day's schedule, plus the shift date, id,
 * version and first shift, as public fields with no checks.
 */
package com.garsadex.pocket.planwork.pojo;

import com.garsadex.pocket.planwork.vo.PwShiftItemVo;

/**
 * 排班自动签到数据
 */

public class PwAutoSignData {
    /** 必填,具体到天的排班 */
    public PwDayInfo pwDayInfo;

    /** 班次日期 */
    public long shiftDate;
    /** 班次Id */
    public long shiftId;
    /** 班次版本 */
    public int shiftVersion;
    /** 第一个班次 */
    public PwShiftItemVo firstShift;

    @Override
    public String toString() {
        // Nested objects print through their own toString, and a null one prints as "null".
        return "PwAutoSignData{" +
                "pwDayInfo=" + pwDayInfo +
                ", shiftDate=" + shiftDate +
                ", shiftId=" + shiftId +
                ", shiftVersion=" + shiftVersion +
                ", firstShift=" + firstShift +
                '}';
    }
}
