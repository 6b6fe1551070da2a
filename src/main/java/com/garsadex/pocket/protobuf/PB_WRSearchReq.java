/*
 * Search request carrying a did, a pid, a keyword string, a count, and a prev_wrdate and prev_wrid
 * pair; all six fields are optional and boxed, so each may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRSearchReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String keyword;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer count;

    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long prev_wrdate;

    @ProtoField(tag = 6, type = Datatype.INT64)
    public Long prev_wrid;
}
