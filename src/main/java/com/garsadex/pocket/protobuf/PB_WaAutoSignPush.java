/*
 * Push message carrying one BOOL auto_sign flag at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaAutoSignPush extends Message {

    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean auto_sign;
}
