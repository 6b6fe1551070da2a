/*
 * Notification change message made of a required PB_Type naming the kind of change, the required
 * INT64 nid it concerns, and an optional title.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class PB_NotificationMsg extends Message {

    public enum PB_Type {
        @ProtoEnum(0) ADD, // 添加
        @ProtoEnum(1) MODIFY, // 修改
        @ProtoEnum(2) DELETE, // 删除
        @ProtoEnum(3) REPLY, // 回复
        @ProtoEnum(4) REMIND // 提醒
    }

    //表示消息与哪个notification关联
    @ProtoField(tag = 1,  type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
    public PB_Type type;
    @ProtoField(tag = 2,  type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long nid;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String title;
}
