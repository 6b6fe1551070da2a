/*
 * Carries a permit update: a write-mode type, the repeated PB_Permit entries, a single
 * PB_PmtModule, an int32 send_psa and an int64 version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_SetPermitReq extends Message {

    public static enum PB_Type {
        @ProtoEnum(0) OVERWRITE_ALL,
        @ProtoEnum(1) OVERWRITE_PERSON,
        @ProtoEnum(2) ADD,
    }

    @ProtoField(tag = 1, type = ENUM) public PB_Type type;
    @ProtoField(label = REPEATED, tag = 2) public List<PB_Permit> perms;
    /**
     * Here module is a single enum at tag 3, whereas PB_SetCrmPermitReq sends a repeated modules
     * list at tag 1.
     */
    @ProtoField(tag = 3, type = ENUM) public PB_PmtModule module;
    @ProtoField(tag = 4, type = INT32) public Integer send_psa;
    @ProtoField(tag = 5, type = INT64) public Long version;
}
