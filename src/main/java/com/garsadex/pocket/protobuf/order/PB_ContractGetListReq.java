/*
 * Pulls contracts in increments: count caps the batch, last_id continues after the previous batch,
 * and id_ver gives the ids and versions the client already holds, so that the response need only
 * carry changes.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractGetListReq extends Message {
    // 排序方式
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer sort_type;
    // 查看权限
    @ProtoField(tag = 2)
    public PB_LookPerson look_person;
    // 返回最大条数限制
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer count;
    // 最后一条数据ID
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long last_id;
    // 本地已经拉取的id 以及版本号
    @ProtoField(tag = 5, label = Label.REPEATED)
    public List<PB_ContractIdVer> id_ver;
}
