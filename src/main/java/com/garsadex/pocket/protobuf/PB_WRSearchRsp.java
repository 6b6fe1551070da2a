/*
 * Search response with a result code, a repeated list of PB_WorkReport in wrs, and a BOOL end flag
 * at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRSearchRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WorkReport> wrs;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean end;
}
