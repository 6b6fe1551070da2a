/*
 * Request wrapping one optional PB_OprtChannelRelate record.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OprtManChannelRelateReq extends Message {
    @ProtoField(tag = 1)
    public PB_OprtChannelRelate channel_relate;
}
