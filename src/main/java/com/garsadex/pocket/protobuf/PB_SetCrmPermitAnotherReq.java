/*
 * Carries a permit update: an enum type picking one of three write modes and a repeated list of
 * embedded PB_Permit messages.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_SetCrmPermitAnotherReq extends Message {

    /**
     * PB_Type is its own nested enum with wire numbers 0 to 2, and it is a different Java type
     * from the same-named enums in the other permit requests.
     */
    public static enum PB_Type {
        @ProtoEnum(0) OVERWRITE_ALL,
        @ProtoEnum(1) OVERWRITE_PERSON,
        @ProtoEnum(2) ADD,
    }

    @ProtoField(tag = 1, type = ENUM) public PB_Type type;
    @ProtoField(label = REPEATED, tag = 2) public List<PB_Permit> perms;
}
