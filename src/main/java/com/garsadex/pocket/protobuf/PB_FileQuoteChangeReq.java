/*
 * Batch request that wraps a repeated list of PB_FileQuoteChangeInfo entries under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_FileQuoteChangeReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_FileQuoteChangeInfo> infos;
}
