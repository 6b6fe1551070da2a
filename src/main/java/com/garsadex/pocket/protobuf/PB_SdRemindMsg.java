package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 短信信息
 * 
 */
public class PB_SdRemindMsg extends Message{
    /**
     * 短信Id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long id;

    /**
     * 短信提醒内容
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String text;

    /**
     * 短信提醒时间
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long time;
}
