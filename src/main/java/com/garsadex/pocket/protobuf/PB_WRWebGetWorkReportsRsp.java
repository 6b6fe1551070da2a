/*
 * Response with a result code, a repeated list of PB_WorkReport in workreports, and an INT64 total
 * at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRWebGetWorkReportsRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WorkReport> workreports;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long total;

}
