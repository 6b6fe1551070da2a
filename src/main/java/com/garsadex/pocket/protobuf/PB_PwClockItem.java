package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 打卡统计
 */
public final class PB_PwClockItem extends Message {
    /**
     * 班次
     */
    @ProtoField(tag = 1)
    public PB_PwShiftDetail shift;
    /**
     * 轮次结果
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer clock_result;
    /**
     * 修改后的结果
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer clock_stat_result;
    /**
     * 当次打卡标识
     */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long clock_id;
    /**
     * 打卡时间
     */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long clock_time;
    /**
     * 打卡异常 ,如果要申诉的时候，才会有用到这个
     */
    @ProtoField(tag = 6)
    public PB_PwClockException exception;
    /**
     * 位置
     */
    @ProtoField(tag = 7)
    public PB_PwLocation location;
}
