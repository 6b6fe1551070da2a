/*
 * Response with a single INT32 result code at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaBoundAwokeRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
}
