/*
 * Wire protobuf push message with a single optional int64 field, change_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthVersionPush extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long change_type;

}
