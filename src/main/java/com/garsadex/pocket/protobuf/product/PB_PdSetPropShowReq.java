/*
 * Wire request with int64 did and pid fields and a show_str string, each null when the sender did
 * not set it.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSetPropShowReq extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 3 , type = Datatype.STRING)
    public String show_str;
}
