/*
 * Asks for several counts in one call, one for each statistics condition in sconds, plus an
 * extension flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取多个指定条件的数据
 */
public final class PB_CustmStatGetMultiNumbersReq extends Message {
    
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_CustmStatCond>  sconds;          /* 查询条件列表 */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer                        flag;              /* 扩展字段 */
    
}
