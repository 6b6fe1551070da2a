/*
 * Enum with a single constant mapped to wire value 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ASMoudleName {

    /**
     * 客户附件模块
     */
    @ProtoEnum(0)
    AS_CUSTOMER

}
