package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 合同模糊搜索的查询参数
 *
 */
public final class PB_CtSearchProp extends Message {
    // prop id
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer id;
    // 查询字符串
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String txt;
    // 查询的时间字段
    @ProtoField(tag = 3)
    public PB_CtSearchTime date;
    // 属性类型
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer pttype;
}
