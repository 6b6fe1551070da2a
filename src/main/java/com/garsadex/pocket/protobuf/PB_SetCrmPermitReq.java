/*
 * Carries a CRM permit update: a repeated list of PB_PmtModule enum values, a write-mode type and
 * the repeated PB_Permit entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_SetCrmPermitReq extends Message {

    public static enum PB_Type {
        @ProtoEnum(0) OVERWRITE_ALL,
        @ProtoEnum(1) OVERWRITE_PERSON,
        @ProtoEnum(2) ADD,
    }

    /**
     * modules is a repeated enum, so each element is encoded by its ProtoEnum number, and an empty
     * list writes nothing.
     */
    @ProtoField(label = REPEATED, tag = 1, type = ENUM) public List<PB_PmtModule> modules;
    @ProtoField(tag = 2, type = ENUM) public PB_Type type;
    @ProtoField(label = REPEATED, tag = 3) public List<PB_Permit> perms;
}
