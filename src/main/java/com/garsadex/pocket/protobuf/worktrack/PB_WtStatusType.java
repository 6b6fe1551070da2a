/*
 * The @ProtoEnum numbers 0 to 2 are the wire values, not the constant order.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

public enum PB_WtStatusType {

    @ProtoEnum(0) WRU_NO_NEED, // 不用打卡

    @ProtoEnum(1) WRU_ONLINE, // 正常开启打卡

    @ProtoEnum(2) WRU_LOST, // 丢失打卡

}
