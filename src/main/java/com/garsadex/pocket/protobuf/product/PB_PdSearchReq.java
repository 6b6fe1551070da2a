/*
 * Wire request for a product search: int64 did and pid, a keyword string, int32 count, status and
 * from, and an int64 prev_time, all optional.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSearchReq extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2 , type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 3 , type = Datatype.STRING)
    public String keyword;

    @ProtoField(tag = 4 , type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 5 , type = Datatype.INT64)
    public Long prev_time;

    @ProtoField(tag = 6 , type = Datatype.INT32)
    public Integer status;

    @ProtoField(tag = 7 , type = Datatype.INT32)
    public Integer from;
}
