/*
 * Protobuf enum of six constants; Wire encodes each by its ProtoEnum number, 1 to 6, never by Java
 * ordinal.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

public enum PB_RpSortType {
   @ProtoEnum(1)
   RP_PRICE_DESC,
   @ProtoEnum(2)
   RP_PRICE_ASC,
   @ProtoEnum(3)
   RP_CREATE_TIME_DESC,
   @ProtoEnum(4)
   RP_CREATE_TIME_ASC,
   @ProtoEnum(5)
   RP_TIME_DESC,
   @ProtoEnum(6)
   RP_TIME_ASC;
}
