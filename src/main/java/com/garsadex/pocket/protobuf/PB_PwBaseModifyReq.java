/*
 * Wire request modifying base setting b_id: bs holds the new values and ctrl carries PB_PwBaseCtrl
 * markers for them.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwBaseModifyReq extends Message{
    
    /** 基础设置id*/
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;
    
    @ProtoField(tag = 2)
    public PB_PwBaseCtrl ctrl;
    
    @ProtoField(tag = 3)
    public PB_PwBase bs;
    
}
