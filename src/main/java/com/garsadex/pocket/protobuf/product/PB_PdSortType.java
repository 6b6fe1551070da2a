/*
 * Wire enum encoding PST_DESC as 1 and PST_ASC as 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.ProtoEnum;

public enum PB_PdSortType {

    @ProtoEnum(1) PST_DESC, @ProtoEnum(2) PST_ASC
}
