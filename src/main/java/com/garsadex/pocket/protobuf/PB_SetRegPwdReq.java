/*
 * Carries a registration step with a REQUIRED int32 reg_ticket and a REQUIRED string password, so
 * both must be set before the message meets its schema.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SetRegPwdReq extends Message {
    @ProtoField(label = REQUIRED, tag = 1, type = INT32) public Integer reg_ticket;
    @ProtoField(label = REQUIRED, tag = 2, type = STRING) public String password;
}
