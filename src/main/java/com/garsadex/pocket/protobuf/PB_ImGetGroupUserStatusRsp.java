package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * User and the user status in group response
 * 
 */
public final class PB_ImGetGroupUserStatusRsp extends Message {

    /**
     * Result code of the request. Each entry in results carries its own op code as well.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer            result;

    /** The user list */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ImGetGroupUserStatusResult> results;
}
