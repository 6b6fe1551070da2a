/*
 * Wire message describing one send record: did, pid and send_id values, the module as a raw int32,
 * a request key string, an int64 bill count, text content, an int64 send time and a description.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DsSendStat extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long send_id;

    /**
     * Stored as a plain int32 and not as an enum type, so decoding keeps the number as sent.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer module;

    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String module_req_unique;

    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public Long bill_cnt;

    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String content;

    @ProtoField(tag = 8, type = Message.Datatype.INT64)
    public Long send_time;

    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String desc;

}
