/*
 * Request to create one sales chance, which is required, with an optional int32 flag asking to
 * force creation.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScCreateReq extends Message {

    /**
     * 销售机会信息
     */
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public PB_SalesChance sales_chance;

    /**
     * 是否强制创建标志
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer force_create;

}
