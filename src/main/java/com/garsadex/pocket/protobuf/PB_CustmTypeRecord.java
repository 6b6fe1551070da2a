package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * One customer type (priority) of the company's type document.
 */
public final class PB_CustmTypeRecord extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer type_id;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String name;
}
