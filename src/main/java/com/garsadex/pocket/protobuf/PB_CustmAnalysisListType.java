/*
 * Selects which customer list a brief-analysis query returns, by the wire value in each
 * @ProtoEnum.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmAnalysisListType
{
    @ProtoEnum(0)
    CA_NEW_CUSTM,         //新增客户
    @ProtoEnum(1)
    CA_LW_CUSTM,          //成交客户
    @ProtoEnum(2)
    CA_FOLLOW_CUSTM,      //推进中
    @ProtoEnum(3)
    CA_NOT_IN_TIME_CUSTM, //未及时跟进的客户
    /**
     * Wire value 4 is skipped, so these values are not ordinal positions.
     */
    @ProtoEnum(5)
    CA_TRANSACTION_CUSTM, //签单客户
    @ProtoEnum(6)
    CA_BACK_MONEY_CUSTM, //回款客户
    ;
}
