/*
 * Answers PB_ContractGetReq: changed contracts come in full in contracts, deleted ones only as
 * INT64 ids in del_contracts, and result holds the status code.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractGetRsp extends Message {
    // 返回结果
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    // 更新的合同列表
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Contract> contracts;
    // 删除的合同列表
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> del_contracts;
}
