package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 当天统计
 */
public final class PB_PwDayClockStat extends Message {
    /**
     * 标识的日期
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long date;
    /**
     * 正常打卡人次
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer ontime;
    /**
     * 迟到打卡人次
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer late;
    /**
     * 早退打卡人次
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer earlygo;
    /**
     * 外勤打卡人次
     */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer outrange;
    /**
     * 未打卡人次
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer noclock;
    /**
     * 未工作人次
     */
    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer nowork;
    /**
     * 配置人次
     */
    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer person_cnt;
}
