package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

/**
 * Sort orders for list queries; values 8 and 9 need a property id sent alongside.
 */
public enum PB_OrderSortType {

    /**
     * 按合同金额 降序
     */
    @ProtoEnum(1)
    ORDER_PRICE_DESC,

    /**
     * 按合同金额 升序
     */
    @ProtoEnum(2)
    ORDER_PRICE_ASC,

    /**
     * 按 已回款金额 降序
     */
    @ProtoEnum(3)
    RP_MONEY_DESC,

    /**
     * 按 已回款金额 升序
     */
    @ProtoEnum(4)
    RP_MONEY_ASC,

    /**
     * 按 未回款金额 降序
     */
    @ProtoEnum(5)
    NOT_RP_MONEY_DESC,

    /**
     * 按 未回款金额 升序
     */
    @ProtoEnum(6)
    NOT_RP_MONEY_ASC,

    /**
     * 按创建时间 降序
     */
    @ProtoEnum(7)
    CREATE_TIME_DESC,

    /**
     * 按自定义属性 降序
     */
    @ProtoEnum(8)
    CUSTM_PROP_DESC,

    /**
     * 按自定义属性 升序
     */
    @ProtoEnum(9)
    CUSTM_PROP_ASC,

    /**
     * 按签约时间 降序
     */
    @ProtoEnum(10)
    ORDERED_TIME_DESC,

    /**
     * 按签约时间 升序
     */
    @ProtoEnum(11)
    ORDERED_TIME_ASC
}
