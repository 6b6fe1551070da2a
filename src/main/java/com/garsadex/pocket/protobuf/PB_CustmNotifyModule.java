package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 客户信息下发给其它模块
 */
public enum PB_CustmNotifyModule {

    /**
     * 业务模块的客户名称发生更新
     */
    @ProtoEnum(1)
    CNM_LEGWORK,

    /**
     * 销售机会模块发生客户名称更新
     */
    @ProtoEnum(2)
    CNM_SALESCHANCE,


    /**
     * 订单有改变
     */
    @ProtoEnum(3)
    CNM_ORDER,
}
