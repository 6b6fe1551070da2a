/*
 * Wire request carrying an updated PB_PwList for the base setting identified by b_id, plus a plain
 * integer type under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwCreateBaseListReq extends Message
{
    /** 基础设置id*/
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long b_id;
    
    /** 更新的基础设置列表*/
    @ProtoField(tag = 2)
    public PB_PwList b_list;
    
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer type;
}
