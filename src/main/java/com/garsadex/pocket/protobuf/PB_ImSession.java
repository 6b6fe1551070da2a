/*
 * Wire entry with pid, gid and read_mid as optional 64-bit ids; PB_ImModifySessionReq sends a list
 * of these.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImSession extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long gid;

	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long read_mid;

}
