package com.garsadex.pocket.planwork.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 某天的排班信息（某天属于某个排班）
 */
public class PwDayInfo {
    /** 排班id */
    @SerializedName("pwId")
    public long pwId;
    /** 排班类型 */
    @SerializedName("pwType")
    public long pwType;
    /** 当天所处的排班记录id */
    @SerializedName("pwRecordId")
    public long pwRecordId;
    /** 打卡地址 */
    @SerializedName("pwPosition")
    public PwPosition pwPosition;
    /** 打卡地址偏差 */
    @SerializedName("deviation")
    public double deviation;
    /** 排班版本 */
    @SerializedName("version")
    public int version;
    /** 打卡地址, 同 pwPosition (自动打卡使用) */
    @SerializedName("location")
    public PwPosition location;
    /** 打卡范围 (米), 同 deviation (自动打卡使用) */
    @SerializedName("range")
    public double range;

}
