/*
 * Single-constant protobuf enum; SDRST_SEND_TIME has wire number 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SalaryDetailRecordSortType {
    @ProtoEnum(0) SDRST_SEND_TIME
}
