/*
 * Wire protobuf response with a result code and a repeated list of int64 values named dels.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CheckLegworksRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer       result;

    @ProtoField(tag = 2, label = Label.REPEATED, type = Datatype.INT64)
    public List<Long> dels;

}
