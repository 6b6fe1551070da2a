/*
 * Wire response to base creation: a result code, the new setting's id and version, and its
 * PB_PwRecord.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwBaseCreateRsp extends Message
{
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long b_id;
    
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer version;
    
    @ProtoField(tag = 4)
    public PB_PwRecord r_bs;
    
    /**
     * err_sf_id and err_pids carry the sf_id and staff ids tied to a failure; err_pids may be
     * empty.
     */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public Long err_sf_id;
    
    @ProtoField(tag = 6, type = Datatype.INT64, label=Label.REPEATED)
    public List<Long> err_pids;
}
