/*
 * Chooses whether a count is of customers (0) or of phone numbers (1).
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmSmCountType {
    // 客户数量
    @ProtoEnum(0) CSCT_CUSTM, @ProtoEnum(1) CSCT_PHONES
}
