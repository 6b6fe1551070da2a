/*
 * Clock-in versus clock-out; declaration order fixes the ordinals that comparators sort by.
 */
package com.garsadex.pocket.workattendance.pojo;

public enum  AttendType {
    // 上班
    B_WORK,
    // 下班
    E_WORK,
}
