package com.garsadex.pocket.schedule.pojo;

/**
 * 日程标记对象
 */
public class ScheduleFlags {

    //声明 一次性日程
    public static final Integer STATE_FIRST = Integer.valueOf(0);

    //声明  按天/周/月 重复
    public static final Integer STATE_SECOND = Integer.valueOf(1);

    //声明  按 周 X,Y,Z 重复
    public static final Integer STATE_THIRD = Integer.valueOf(2);
}
