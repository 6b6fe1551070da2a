/*
 * Status of a similar customer: none, followable or ownable. PB_CustmSimilar.type stores these
 * numbers as a plain int32.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * @ingroup pbenum
 * 类似客户状态枚举
 */
public enum PB_CustmSimilarType
{
    
    /**
     * 0 以上都不属于
     */
    @ProtoEnum(0) CST_NONE,       
    /**
     * 1 可跟进
     */
    @ProtoEnum(1) CST_FOLLOWER,  
    /**
     * 2 可拥有
     */
    @ProtoEnum(2) CST_PERMIT,    
    
    ;
}
