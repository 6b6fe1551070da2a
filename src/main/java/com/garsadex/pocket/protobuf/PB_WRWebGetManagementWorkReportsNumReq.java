/*
 * Request with an INT32 type, plus a start_date and an end_date that are both INT64, at tags 1 to
 * 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRWebGetManagementWorkReportsNumReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
    public Integer type;
	
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long start_date;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long end_date;
    
}
