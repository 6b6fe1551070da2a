/*
 * Per-schedule sync outcomes reported in PB_SdGetRsp.detail_result, with wire values 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SdGetResult {
    @ProtoEnum(1) SD_GET_NOT_EXIST,
    @ProtoEnum(2) SD_GET_LAST_VERSION,
    @ProtoEnum(3) SD_GET_LOW_VERSION
}
