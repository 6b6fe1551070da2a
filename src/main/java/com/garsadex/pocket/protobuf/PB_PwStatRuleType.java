/*
 * Wire protobuf enum with two constants encoded as 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PwStatRuleType {

    //精确考勤
    @ProtoEnum(0)  PW_EXACT,

     //智能考勤
    @ProtoEnum(1)  PW_INTELLIGENT,
}
