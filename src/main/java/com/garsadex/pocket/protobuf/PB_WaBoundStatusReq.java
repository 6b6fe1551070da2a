/*
 * Request with two INT32 fields, op_type and bound_status, both plain ints, not enum fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaBoundStatusReq extends Message {
	
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer op_type;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer bound_status;
}
