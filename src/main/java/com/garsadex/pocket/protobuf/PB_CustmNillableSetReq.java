package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 客户可空字段SET请求
 */
public final class PB_CustmNillableSetReq extends Message {
    /**
     * 客户可空字段的列表
     * {@link PB_CUSTOMER_AlIAS_NAME}
     */
    @ProtoField(tag = 1, type = Datatype.INT32,label = Label.REPEATED)
    public List<Integer> attrs;
}
