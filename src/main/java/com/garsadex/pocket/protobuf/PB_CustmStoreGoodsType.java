/*
 * Protobuf enum whose wire values 0, 1 and 2 map to its three constants in order.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmStoreGoodsType {

    @ProtoEnum(0)
    CSGT_ALL,

    @ProtoEnum(1)
    CSGT_NEARBY,

    @ProtoEnum(2)
    CSGT_LAST_FOLLOW_TIME
}
