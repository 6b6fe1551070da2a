package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 请求设置唤醒
 */
public final class PB_PwAwokePush extends Message {
    /**
     * 打卡日期类型
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer clock_type;
    /**
     * 打卡轮次
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer index;
    
}
