/*
 * Returns a result code and one page of matching contracts, and end tells the caller whether
 * further pages remain to request.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractSearchRsp extends Message {
    // 结果码
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    // 合同列表
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Contract> contracts;
    // 是否最后
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean end;
}
