/*
 * Wire message holding pid, gid and read_mid as optional 64-bit ids at tags 1 to 3, each null when
 * absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImPushGroupReadStatus extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long gid;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long read_mid;

}
