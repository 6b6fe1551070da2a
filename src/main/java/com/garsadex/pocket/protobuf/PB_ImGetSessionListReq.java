package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * To obtain the session request
 * 
 */
public final class PB_ImGetSessionListReq extends Message {

    /** Equipment ID */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long               did;
    /** User ID */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long               pid;
    /** To obtain the version */
    @ProtoField(tag = 3, type = Datatype.UINT32)
    public Integer            version;
}
