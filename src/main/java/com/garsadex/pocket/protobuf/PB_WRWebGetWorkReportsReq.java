/*
 * Request with count, start and pid; all three are INT64, count included, at tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRWebGetWorkReportsReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long count;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long start;
    
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long pid;
    
}
