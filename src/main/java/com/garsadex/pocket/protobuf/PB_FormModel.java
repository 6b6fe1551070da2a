/*
 * Form model message with int64 doing and did values, int32 type and version, and a repeated list
 * of content strings.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_FormModel extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long doing;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long did;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer version;

    /**
     * Each string is written as its own tag 5 record, which keeps the list order.
     */
    @ProtoField(tag = 5, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public List<String> form_model_contents;
}
