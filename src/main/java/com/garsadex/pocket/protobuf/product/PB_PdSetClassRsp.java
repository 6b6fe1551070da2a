/*
 * Wire response with an int32 result, a PB_PdClassDoc, a repeated int64 fails list and a repeated
 * list of PB_PdResult entries.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdSetClassRsp extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2)
    public PB_PdClassDoc class_doc;

    @ProtoField(tag = 3 , label = Label.REPEATED , type = Datatype.INT64)
    public List<Long> fails;

    @ProtoField(tag = 4 , label = Label.REPEATED)
    public List<PB_PdResult> failed_results;
}
