/*
 * Wire request sending changed PB_PwList data for the base setting identified by b_id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwBaseModifyListReq extends Message{
    
    /** 基础设置id*/
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;
    
    /** 修改的数据*/
    @ProtoField(tag = 2)
    public PB_PwList b_list;

}
