/*
 * Wire response with an INT32 result and a repeated list of PB_Legwork messages, each one encoded
 * as a separate tag-2 entry.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_LwGetLegworksByIdsRsp extends Message {

    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    @ProtoField(tag = 2, label = REPEATED)
    public List<PB_Legwork> legworks;
}
