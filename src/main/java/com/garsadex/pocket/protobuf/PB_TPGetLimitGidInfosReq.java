/*
 * Request made of three optional fields: an int32 module, an int64 id and an int32 module_type,
 * tagged 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取分组信息请求message.
 */
public final class PB_TPGetLimitGidInfosReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer  module;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long     id;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer  module_type;
}
