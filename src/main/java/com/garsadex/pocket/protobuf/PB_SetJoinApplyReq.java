/*
 * Carries a join-apply decision: a repeated list of int64 apply ids and one REQUIRED action
 * applied to them.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SetJoinApplyReq extends Message {

    /**
     * PB_Action numbers start at 1, so no constant carries the wire value 0.
     */
    public static enum PB_Action {
        @ProtoEnum(1) ACCEPT,
        @ProtoEnum(2) REJECT,
    }

    @ProtoField(label = REPEATED, tag = 1, type = INT64) public List<Long> apply_id;
    @ProtoField(label = REQUIRED, tag = 2, type = ENUM) public PB_Action action;
}
