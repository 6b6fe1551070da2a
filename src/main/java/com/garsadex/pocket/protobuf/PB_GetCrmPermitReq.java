/*
 * Wire protobuf message with a PB_PmtModule enum module, a nested PB_Type enum type and a repeated
 * int64 uids list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCrmPermitReq extends Message {

    @ProtoField(tag = 1, type = Datatype.ENUM)
    public PB_PmtModule module;

    @ProtoField(tag = 2, type = Datatype.ENUM)
    public PB_Type type;

    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> uids;

    /**
     * Encoded by number: ALL as 0 and PERSON as 1.
     */
    public enum PB_Type {
        @ProtoEnum(0)
        ALL,
        @ProtoEnum(1)
        PERSON;
    }
}
