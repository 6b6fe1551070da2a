/*
 * Request with an INT32 op_type and an optional nested PB_WaBoundInfo.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaBoundInfoReq extends Message {
	
    /**
     * op_type is a raw int, not an ENUM field.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer op_type;

    @ProtoField(tag = 2)
    public PB_WaBoundInfo bound_info;
}
