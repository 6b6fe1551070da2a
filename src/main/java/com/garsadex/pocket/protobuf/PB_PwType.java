/*
 * Wire protobuf enum with two constants encoded as 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_PwType {

    //周
    @ProtoEnum(0)  PW_TYPE_WEEK,

     //月
    @ProtoEnum(1)  PW_TYPE_MONTH,
}
