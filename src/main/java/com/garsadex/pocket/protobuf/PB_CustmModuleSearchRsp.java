package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 客户搜索返回
 */
public final class PB_CustmModuleSearchRsp extends Message {

    /**
     * 0:成功
     * -1:失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /**
     * 搜索结果
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Customer> custms;
    /**
     * 0:不是最后
     * 1:是最后
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer ended;
    /**
     * 搜索总数
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer total;
}
