package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Group message number response
 * 
 */
public final class PB_ImGetGroupMsgNumRsp extends Message {

    /** To obtain number results */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer            result;

    /** Message number */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer            num;
}
