/*
 * Valid-state filters for PB_SdRelateCntReq.type, with wire values 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SdTimeType {
    @ProtoEnum(1) SD_ALL,
    @ProtoEnum(2) SD_VALID,
    @ProtoEnum(3) SD_INVALID
}
