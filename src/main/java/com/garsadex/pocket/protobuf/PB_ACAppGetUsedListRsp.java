/*
 * Response with an INT32 result, a repeated list of PB_ACApp under tag 2 and a UINT32 version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACAppGetUsedListRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_ACApp> apps;
    /**
     * Tag 15 leaves tags 3 to 14 unused; a UINT32 such as 3000000000 reads back here as the
     * Integer -1294967296.
     */
    @ProtoField(tag = 15, type = Message.Datatype.UINT32)
    public Integer version;

}
