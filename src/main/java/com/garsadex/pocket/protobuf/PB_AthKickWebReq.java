package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 * 踢网关相关设备
 * </pre>
 */
public final class PB_AthKickWebReq extends Message {

    /**
     * <pre>
     *管理员设备did
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;

    /**
     * <pre>
     *管理员pid
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;
}
