/*
 * Plain holder of a location type with start and end times.
 */
package com.garsadex.pocket.legwork.vo;

public class LocationRecord{
    /**时间定位类型*/
    public int type;
    /**打卡开始时间*/
    public long startTime;
    /**打开结束时间*/
    public long endTime;

}
