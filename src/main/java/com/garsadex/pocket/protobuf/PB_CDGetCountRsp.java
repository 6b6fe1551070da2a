/*
 * Wire protobuf response with a single optional int32 field, count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CDGetCountRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer count;

}
