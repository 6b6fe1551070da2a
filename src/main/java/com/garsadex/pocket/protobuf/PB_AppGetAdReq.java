package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 * body
 * </pre>
 */
public final class PB_AppGetAdReq extends Message {

    /**
     * <pre>
     *标识哪个app
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long appid;

    /**
     * <pre>
     *当前版本，相关项目有更新时需要递增
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer version;
}
