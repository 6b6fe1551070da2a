/*
 * Wire request carrying a did and a gid as optional 64-bit fields that read as null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImLeaveGroupReportReq extends Message
{

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long gid;

}
