/*
 * Entry with an INT32 index, an INT32 type and an INT64 time; PB_WtTime, PB_WtTimeDetail and
 * PB_WtSelfDefineAddTime hold lists of it.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtTimeItem extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer index;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long time;

}
