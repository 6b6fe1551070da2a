/*
 * Wire protobuf search request with seven optional fields: the int64 fields did, pid, prev_time,
 * parent_id and last_parent_id, a string keyword and an int32 count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CDSearchReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long    did;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long    pid;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String  keyword;

    /**
     * int32 here, whereas the list requests declare count as int64.
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long    prev_time;

    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long    parent_id;

    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long    last_parent_id;
}
