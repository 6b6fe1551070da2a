/*
 * Carries an int64 nid and an embedded PB_NotifyUserAction message; both are REQUIRED, so a
 * message lacking either one does not meet the schema.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SetActionReq extends Message {
    @ProtoField(label = REQUIRED, tag = 1, type = INT64) public Long nid;
    @ProtoField(label = REQUIRED, tag = 2) public PB_NotifyUserAction action;
}
