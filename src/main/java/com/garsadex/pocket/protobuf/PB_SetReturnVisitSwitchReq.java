/*
 * Carries one optional PB_ReturnVisitSwitch value in rtswitch, encoded by its ProtoEnum number.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;

public final class PB_SetReturnVisitSwitchReq extends Message {
    @ProtoField(tag = 1, type = ENUM) public PB_ReturnVisitSwitch rtswitch;
}
