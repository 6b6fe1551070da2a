package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 客户端唤醒设置
 */
public final class PB_PwAwokeSet extends Message {
    /**
     * 是否唤醒
     */
    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean vaild;
    /**
     * 打卡轮次
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer index;
    /**
     * 打卡日期类型
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer clock_type;
    /**
     * 偏移时间(以分为单位，经过服务器计算，统一时区)
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer offset_minute;
}
