package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 下发的客户可空列表
 */
public final class PB_CustmNillablePush extends Message {

    /**
     * 客户属性
     * {@link PB_CUSTOMER_AlIAS_NAME}
     */
    @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REPEATED)
    public List<Integer> attrs;
}
