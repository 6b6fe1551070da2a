/*
 * Wire enum numbered from 0: PST_NOT_SELL is 0, PST_ON_SALE is 1 and PST_ALL is 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.ProtoEnum;

public enum PB_PdStatusType {

    @ProtoEnum(0) PST_NOT_SELL, @ProtoEnum(1) PST_ON_SALE, @ProtoEnum(2) PST_ALL
}
