package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * User information and user status
 * 
 */
public final class PB_ImGetGroupUserStatusResult extends Message {

    /** Operation result */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer            op;

    /** The user ID */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long               pid;

    /** Corresponding state information */
    @ProtoField(tag = 3)
    public PB_ImGroupUserStatus status;
}
