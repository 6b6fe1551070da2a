/*
 * Wire response with an INT32 result and three repeated lists of PB_LwInfo under tags 2, 3 and 4;
 * because the element type is shared, only the tag decides which list a decoded entry joins.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LwRpcGetSomeInfoRsp extends Message {

    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    @ProtoField(tag = 2, label = REPEATED)
    public List<PB_LwInfo> lw;

    @ProtoField(tag = 3, label = REPEATED)
    public List<PB_LwInfo> custalk;

    @ProtoField(tag = 4, label = REPEATED)
    public List<PB_LwInfo> no_follow;
}
