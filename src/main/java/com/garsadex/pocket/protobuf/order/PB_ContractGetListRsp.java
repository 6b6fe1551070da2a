/*
 * Answers PB_ContractGetListReq with a result code, new or changed contracts in full in updates,
 * and only the INT64 ids in dels for contracts that were deleted.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractGetListRsp extends Message {
    // 结果码
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    // 更新或新增的列表
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Contract> updates;
    // 已删除的id列表
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> dels;
}
