package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 服务器主动推送到客户端的消息
 * 
 */
public class PB_SdRemindPush extends Message {
    /**
     * 推送类型，详见PB_SdRemindPushType
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer push_type;

    /**
     * 相关未读数量
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long sd_num;

    /**
     * 日程信息
     */
    @ProtoField(tag = 3)
    public PB_SdInfo sd_info;
}
