/*
 * Wire protobuf response with an INT32 result under tag 1 and a BOOL using under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwShiftGetUsingRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean using;

}
