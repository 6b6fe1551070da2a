/*
 * Request for one sales chance by its required id, plus an optional int32 version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetReq extends Message {

    /**
     * 销售机会id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long scid;

    /**
     * 版本
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer version;

}
