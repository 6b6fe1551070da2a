/*
 * Carries the reply to a join-apply decision: an overall int32 result plus a repeated list of
 * PB_Fail entries, each pairing an apply_id with its own result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SetJoinApplyRsp extends Message {

    /**
     * PB_Fail is a nested message whose two fields are both REQUIRED, so every entry must carry
     * both an apply_id and a result.
     */
    public static final class PB_Fail extends Message {
        @ProtoField(label = REQUIRED, tag = 1, type = INT64) public Long apply_id;
        @ProtoField(label = REQUIRED, tag = 2, type = INT32) public Integer result;
    }

    @ProtoField(tag = 1, type = INT32) public Integer result;
    @ProtoField(label = REPEATED, tag = 2) public List<PB_Fail> failed;
}
