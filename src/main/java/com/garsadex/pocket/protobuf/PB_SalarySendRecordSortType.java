/*
 * Single-constant protobuf enum; SSRST_SEND_TIME has wire number 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SalarySendRecordSortType {
    @ProtoEnum(0) SSRST_SEND_TIME
}
