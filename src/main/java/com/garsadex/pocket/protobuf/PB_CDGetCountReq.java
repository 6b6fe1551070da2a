/*
 * Wire protobuf request with a single optional int64 field, did.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CDGetCountReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;

}
