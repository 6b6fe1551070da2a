package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 合同搜索的返回
 *
 */
public final class PB_CtWebSearchRsp extends Message {
    // 结果码
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    // 合同列表
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Contract> contracts;
    // 是否到末尾
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean end;
    // 查询总数
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer total;
}
