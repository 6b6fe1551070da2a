package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 * Segment kinds; numbers are the wire values.
 */
public enum PB_WtTrackType {

    @ProtoEnum(0) WT_STAY, // 停留

    @ProtoEnum(1) WT_MOVE, // 移动

    @ProtoEnum(2) WT_LOST, // 丢失

    @ProtoEnum(3) WT_NO_NEED, // 不用打卡

    @ProtoEnum(4) WT_NO_TRACK, // 无轨迹

    @ProtoEnum(5) WT_REST, // 休息

}
