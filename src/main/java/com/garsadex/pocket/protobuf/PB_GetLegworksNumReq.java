/*
 * Request made of a PB_Type selector plus optional customer_id, did and uid values, which are all
 * INT64.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class PB_GetLegworksNumReq extends Message {
    
    /**
     * PUBLISH is 0 and CUSTOMER is 1 on the wire; PB_GetLegworksReq declares a separate PB_Type
     * with the same two numbers.
     */
    public enum PB_Type {
        /**
         * 发布拜访记录
         */
        @ProtoEnum(0)
        PUBLISH,
        
        /**
         * 客户的拜访记录
         */
        @ProtoEnum(1)
        CUSTOMER
    }
    
    @ProtoField(tag = 1, type = Datatype.ENUM)
    public PB_Type type;
    
    /**
     * 客户id
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long customer_id;
    
    /**
     * 拜访记录所属分组id
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long did;
    
    /**
     * 所属用户id
     */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long uid;
    
}
