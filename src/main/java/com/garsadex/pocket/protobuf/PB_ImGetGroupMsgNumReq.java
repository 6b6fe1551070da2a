package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Group message number request
 * 
 */
public final class PB_ImGetGroupMsgNumReq extends Message {

    /** Device ID */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long               did;

    /** User ID */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long               pid;

    /** Group ID */
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REQUIRED)
    public Long               gid;

    /** Message ID */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long               in_msg_id;

    /** Does total? */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer            total_flag;
}
