/*
 * Wire response to a list change: an integer result, plus the sf_id and repeated staff ids tied to
 * any failure.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwBaseModifyListRsp extends Message{
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long err_sf_id;
    
    @ProtoField(tag = 3, type = Datatype.INT64, label=Label.REPEATED)
    public List<Long> err_pids;
    
}
