package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Get Task information Request
 * 
 */
public final class PB_GetTaskReq extends Message {

    /** Task ID */
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long               tid;

    /** Task version */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer            version;
}
