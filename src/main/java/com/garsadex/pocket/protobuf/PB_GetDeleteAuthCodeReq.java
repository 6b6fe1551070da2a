/*
 * Wire protobuf message with one optional uint32 reg_type held in a Java Integer.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetDeleteAuthCodeReq extends Message {

    @ProtoField(tag = 1, type = Datatype.UINT32)
    public Integer reg_type;

}
