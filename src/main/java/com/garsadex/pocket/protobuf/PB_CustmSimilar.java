package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * @ingroup pbmodel 类似客户
 */
public final class PB_CustmSimilar extends Message {
    
    /**
     * 客户描述信息
     */
    @ProtoField(tag = 1)
    public PB_Customer custm;
    /** @see PB_CustmSimilarType
     * 类似客户状态
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer type;
    
}
