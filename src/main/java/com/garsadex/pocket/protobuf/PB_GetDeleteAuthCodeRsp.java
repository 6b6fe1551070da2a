/*
 * Wire protobuf message with one optional int32 field, result, under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetDeleteAuthCodeRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

}
