/*
 * Carries the reply to a map-area search: an int32 result code, an int32 end value and the
 * matching legwork messages as a repeated field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_SearchLegworkMapRsp extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer result;
    /**
     * Here end is an int32, while the keyword search reply sends a Boolean under the same name.
     */
    @ProtoField(tag = 2, type = INT32) public Integer end;
    @ProtoField(label = REPEATED, tag = 3) public List<PB_Legwork> legworks;
}
