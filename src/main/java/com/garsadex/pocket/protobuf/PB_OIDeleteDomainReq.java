/*
 * Delete request naming one domain by its required INT64 did.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OIDeleteDomainReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public Long did;		// 域id
}
