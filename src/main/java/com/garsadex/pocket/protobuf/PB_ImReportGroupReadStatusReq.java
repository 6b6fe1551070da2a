/*
 * Wire request carrying a gid and a read_mid as optional 64-bit ids at tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImReportGroupReadStatusReq extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long gid;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long read_mid;

}
