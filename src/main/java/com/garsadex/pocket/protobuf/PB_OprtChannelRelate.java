/*
 * Channel relation record that ties a channel string and unique code to a relate_type, a
 * timestamp, an admin flag, a mobile number and a did; every field is optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OprtChannelRelate extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String channel;

    /**
     * relate_type is a raw INT32 rather than an enum, so its values are not checked against a
     * fixed set when decoded.
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer relate_type;	// 关联渠道运营类型

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String unique_code;	// 渠道唯一标识

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long time;	// 时间戳

    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public Boolean admin;	// 是否管理员

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String mobile;	// 管理员手机号

    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long did;	// 域Id

}
