/*
 * Enum with seven constants mapped to wire values 0 through 6 in declaration order.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.ProtoEnum;

/**
 * 获取公用客户的类型
 */
public enum PB_CustmPsGetType {

    @ProtoEnum(0) PS_GET_MIN,
    @ProtoEnum(1) PS_GET_MNG,
    @ProtoEnum(2) PS_GET_MEMBER,
    @ProtoEnum(3) PS_GET_MM,
    @ProtoEnum(4) PS_GET_MM_EXTEND,
    @ProtoEnum(5) PS_GET_ALL,
    @ProtoEnum(6) PS_GET_MAX,

}
