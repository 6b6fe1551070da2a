/*
 * Reply with an INT32 result, a repeated INT64 dels list under tag 2 and a repeated PB_Legwork
 * list under tag 3, so deleted ids and full records travel in separate fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetLegworksRsp extends Message {
    
    /**
     * 返回结果
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    /**
     * 已经被删除的拜访记录id
     */
    @ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
    public List<Long> dels;
    
    /**
     * 拜访记录列表
     **/
    @ProtoField(label = Label.REPEATED, tag = 3)
    public List<PB_Legwork> legworks;
}
