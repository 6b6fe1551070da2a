package com.garsadex.pocket.workattendance.constants;

/**
 * 考勤分类枚举
 */
public enum AttendanceCategory {
    FIELD_PERSONNEL(), // 外勤人员
    BUSINESS_TRAVEL(), // 出差人员
    OTHER(), // 其他
    OVER_TIME(), // 加班
}
