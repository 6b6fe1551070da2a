/*
 * Push message holding one PB_WaChangePushType enum value at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaChangePush extends Message {

    @ProtoField(tag = 1, type = Datatype.ENUM)
    public PB_WaChangePushType type;
}
