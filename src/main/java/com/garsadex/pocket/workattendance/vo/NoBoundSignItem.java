package com.garsadex.pocket.workattendance.vo;

/**
 * 考勤分析里一次上班或下班未用绑定设备打卡的人数.
 */
public class NoBoundSignItem {
    /** 如 "上午上班" */
    public String title;
    public int count;
    /** 0 上班, 1 下班 (PB_WaType 序号) */
    public int type;
    /** 第几次上下班 */
    public int index;
}
