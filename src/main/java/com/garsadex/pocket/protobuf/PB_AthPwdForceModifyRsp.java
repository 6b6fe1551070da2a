/*
 * Wire protobuf response carrying only an optional int32 result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthPwdForceModifyRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

}
