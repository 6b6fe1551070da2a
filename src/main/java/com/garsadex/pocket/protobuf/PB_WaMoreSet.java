/*
 * Wire message holding one optional auto_sign flag, which is null when the sender omits it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaMoreSet extends Message {

    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean auto_sign;

}
