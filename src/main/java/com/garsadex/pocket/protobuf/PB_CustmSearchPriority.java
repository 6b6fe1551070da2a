package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 客户权重判定
 */
public enum PB_CustmSearchPriority {

    /**
     * 优先跟进客户人
     */
    @ProtoEnum(1)
    CSP_FOLLOWED_FIRST,

    /**
     * 优先拥有客户权限的人
     */
    @ProtoEnum(2)
    CSP_PRIVILEGE_FIRST,

}
