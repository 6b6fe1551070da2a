/*
 * Wire enum with two constants whose wire values are 1 and 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.ProtoEnum;

public enum PB_PdRegionType {

    @ProtoEnum(1) PRT_CITY, @ProtoEnum(2) PRT_PROVINCE
}
