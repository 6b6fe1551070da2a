package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 客户可空字段GET回包
 */
public final class PB_CustmNillableGetRsp extends Message {

    /**
     * 0:成功
     * -1:失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /**
     * 客户属性{@link PB_CUSTOMER_AlIAS_NAME}
     */
    @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REPEATED)
    public List<Integer> attrs;
    /**
     * 版本号
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long version;
}
