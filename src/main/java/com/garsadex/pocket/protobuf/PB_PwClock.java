package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 点
 */
public final class PB_PwClock extends Message {
    /**
     * 基础设置id
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;
    /**
     * 考勤记录id
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long r_b_id;
    /**
     * 唯一业务标识(默认零点0分0秒0毫秒,当天开始工作的时间)
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long sf_id;
    /**
     * 业务标识版本号(默认0)
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer sf_ver;
    /**
     * 业务标识 (默认零点0分0秒0毫秒,当天开始工作的时间)
     */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long date;
    /**
     * 第几轮打卡
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer index;
    /**
     * 上下班打卡类型
     */
    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer clock_type;
    /**
     * gps地理位置
     */
    @ProtoField(tag = 8)
    public PB_PwLocation location;
    /**
     * 打卡标识id
     */
    @ProtoField(tag = 9, type = Datatype.INT64)
    public Long clock_id;
    /**
     * 打卡异常
     */
    @ProtoField(tag = 10)
    public PB_PwClockException exception;
    /**
     * 打卡时间
     */
    @ProtoField(tag = 11, type = Datatype.INT64)
    public Long clock_time;
    
    /**
     * 是否自动打卡
     */
    @ProtoField(tag = 14, type = Datatype.BOOL)
    public Boolean auto_clock;
    
    
    /**
     * 打卡唯一标识符
     */
    @ProtoField(tag = 15, type = Datatype.STRING)
    public String unique_code;
}
