/*
 * Wire response holding an int32 result at tag 1 and a bool used flag at tag 2; either may be
 * null.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdUnitCheckRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean used;

}
