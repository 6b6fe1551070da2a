package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 客户可空字段SET回包
 */
public final class PB_CustmNillableSetRsp extends Message {

    /**
     * 0：成功
     * -1：失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /**
     * 版本号
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version;
}
