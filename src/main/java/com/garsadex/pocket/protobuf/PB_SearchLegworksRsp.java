/*
 * Carries the keyword search reply for legwork records: an int32 result code, the repeated legwork
 * list and a Boolean end flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_SearchLegworksRsp extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer result;
    @ProtoField(label = REPEATED, tag = 2) public List<PB_Legwork> legworks;
    /**
     * end is a boxed Boolean, so an absent value (null) must be told apart from false before
     * unboxing.
     */
    @ProtoField(tag = 3, type = BOOL) public Boolean end;
}
