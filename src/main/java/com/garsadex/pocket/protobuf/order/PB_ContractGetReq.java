/*
 * Asks for the same kind of incremental pull as PB_ContractGetListReq, but the cursor is a whole
 * PB_Contract and the local state is sent as full contracts instead of id and version pairs.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractGetReq extends Message {
    // 排序方式
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer sort_type;
    // 查看权限
    @ProtoField(tag = 2)
    public PB_LookPerson look_person;
    // 返回数据条数
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer count;
    // 上次最后一个合同
    @ProtoField(tag = 4)
    public PB_Contract last_contract;
    // 本地合同列表
    @ProtoField(tag = 5, label = Label.REPEATED)
    public List<PB_Contract> local_contracts;
}
