/*
 * Reply to the calendar fetch: an INT32 result code plus a repeated PB_SdInfo list that may arrive
 * empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取工作调整和欢聚日历的返回消息
 * 
 */
public final class PB_SdGetReceiveCalStyleWebRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * @optional
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_SdInfo> infos;

}
