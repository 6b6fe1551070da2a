/*
 * Compact schedule reference, a sid plus a version, that PB_SdGetReq and the sync requests send in
 * place of a full PB_SdInfo; schedule_time and valid are optional extras.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * ID、对应版本
 * 
 */
public final class PB_SdVsInfo extends Message {

    /**
     * Same global id as PB_SdInfo.sid.
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long sid;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer version;

    /**
     * 保留字段，不设置，新增时自动设置，下次进行调度时间,用于优化Sd提醒
     * @optional
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long schedule_time;

    /**
     * 保留字段，定时提醒是否有效的，重复提醒是否结束的
     * @optional
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer valid;
}
