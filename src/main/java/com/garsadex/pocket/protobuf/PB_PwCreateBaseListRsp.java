/*
 * Wire response returning a result code and the created PB_PwRecord, plus the sf_id and repeated
 * staff ids tied to a failure.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwCreateBaseListRsp extends Message
{
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    @ProtoField(tag = 2)
    public PB_PwRecord r_bs;
    
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long err_sf_id;
    
    @ProtoField(tag = 4, type = Datatype.INT64, label=Label.REPEATED)
    public List<Long> err_pids;
}
