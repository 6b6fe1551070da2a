/*
 * Two-value enum, wire values 0 and 1, picking customers or orders.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmAnalysisTrendType
{
    @ProtoEnum(0)
    CAT_CUSTM,
    @ProtoEnum(1)
    CAT_ORDER,
    ;
}
