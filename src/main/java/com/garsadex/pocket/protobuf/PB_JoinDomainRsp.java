/*
 * Wire response whose single optional INT32 tag carries the result value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class PB_JoinDomainRsp extends Message {

    @ProtoField(tag = 1, type = INT32)
    public Integer result;
}
