/*
 * Wire protobuf enum whose three constants are encoded on the wire as 0, 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PwStatType {

    //日考勤
    @ProtoEnum(0)  PW_STAT_TYPE_DAY,

     //周考勤
    @ProtoEnum(1)  PW_STAT_TYPE_WEEK,

     //月考勤
    @ProtoEnum(2)  PW_STAT_TYPE_MONTH,

}
