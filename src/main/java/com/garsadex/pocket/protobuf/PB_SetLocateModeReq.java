/*
 * Carries a single optional PB_LocateMode value, encoded by its ProtoEnum number.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;

public final class PB_SetLocateModeReq extends Message {
    @ProtoField(tag = 1, type = ENUM) public PB_LocateMode mode;
}
