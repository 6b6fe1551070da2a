/*
 * Wire enum telling whether the Wi-Fi location matches, mismatches, or is not required.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PwClockWifiType {
    /**
     * 地点相同
     */
    @ProtoEnum(0) PW_CLOCK_WIFI_MATCH,
    /**
     * 地点不同
     */
    @ProtoEnum(1) PW_CLOCK_WIFI_MISMATCH,
    /**
     * 不是必须
     */
    @ProtoEnum(2) PW_CLOCK_WIFI_NONE;
}
