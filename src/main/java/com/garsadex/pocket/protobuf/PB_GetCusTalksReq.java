/*
 * Wire protobuf message with optional cusid, count, prev_time and saleid plus a repeated list of
 * nested PB_Id entries; each PB_Id needs both tkid and publish_time, with ver optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCusTalksReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long cusid;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long prev_time;

    /**
     * Tagged 5 yet declared before the tag 4 field; tags, not source order, tie each encoded value
     * to its field.
     */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long saleid;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_Id> nexts;

    /**
     * Both int64 fields are required, so an encoded PB_Id without tkid or publish_time breaks the
     * proto2 required rule.
     */
    public static final class PB_Id extends Message {

        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long tkid;

        @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
        public Long publish_time;

        @ProtoField(tag = 3, type = Datatype.INT32)
        public Integer ver;

    }
}
