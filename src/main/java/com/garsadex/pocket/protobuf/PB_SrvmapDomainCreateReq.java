/*
 * Wire message for a domain-creation request: a required name string plus optional int64 id,
 * unsigned server id and int32 registration type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SrvmapDomainCreateReq extends Message {

	@ProtoField(label = Label.REQUIRED, type = Datatype.STRING, tag = 1)
    public String dname;

    @ProtoField(type = Datatype.INT64, tag = 2)
    public Long did;

    /**
     * UINT64 is read into a signed Long, so values above Long.MAX_VALUE come out negative here.
     */
    @ProtoField(type = Datatype.UINT64, tag = 3)
    public Long srvid;

    @ProtoField(type = Datatype.INT32, tag = 4)
    public Integer reg_type;
}
