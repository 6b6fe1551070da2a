package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 更新操作
 */
public enum PB_CustmNsqOp {

    /**
     * 更新客户名称
     */
    @ProtoEnum(1)
    CUSTM_NAME_CHANGE,

}
