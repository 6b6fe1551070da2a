package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <p>
 * 获取发供应商短信条数的回复
 * </p>
 * 
 */
public final class PB_CustmSmsGetCountRsp extends Message {
    
    /**
     * 错误码 0 成功
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result; 
    /**
     * 符合条件的客户数目
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer count;  
    /**
     * 符合条件的手机号码数目
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer mobile_count;
    
}
