package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <p>
 * 获取指定条数的符合指定条件的客户信息(用于跟供应商人员对话获取手机号码，自动填写短信对话框）<br/>
 * 请求获取指定条数的符合指定条件的客户
 * </p>
 * 
 */
public final class PB_CustmSmsGetListReq extends Message {
    
    /**
     * 客户id 大于0 ； --注意：这里不用，已经分页了
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long start_custmid;  
    /**
     * 指定数量的客户
     */
    @ProtoField(tag = 1)
    public PB_CustmFilter cond; 
    /**
     * 数量
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer count;       
    
}
