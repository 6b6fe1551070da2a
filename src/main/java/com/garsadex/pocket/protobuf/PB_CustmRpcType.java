package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 获取客户rpc服务的方式
 */
public enum PB_CustmRpcType {
    /**
     * 更新时间
     */
    @ProtoEnum(1)
    CUSTM_UPDATE_TIME,
    /**
     * 上次联系时间
     */
    @ProtoEnum(2)
    CUSTM_LAST_LFTIME,
    /**
     * 名称
     */
    @ProtoEnum(4)
    CUSTM_CUSTM_NAME;
    
}
