/*
 * Wire protobuf message with an int32 result and a repeated list of PB_Legwork messages; tag 2
 * names no type, so it takes the annotation's default, the message kind.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetCcDetailRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Legwork> legworks;

}
