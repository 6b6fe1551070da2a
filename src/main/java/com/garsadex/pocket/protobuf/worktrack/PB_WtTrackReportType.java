/*
 * The @ProtoEnum numbers 0 to 3 are the values sent on the wire.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

public enum PB_WtTrackReportType {

    @ProtoEnum(0) WRT_NO_NEED, // 无工作时间

    @ProtoEnum(1) WRT_NO_TRACK,

    @ProtoEnum(2) WRT_NO_FULL,

    @ProtoEnum(3) WRT_NORMAL,

}
