/*
 * Protobuf enum whose @ProtoEnum numbers 0 to 6 are what Wire encodes, so a constant's number must
 * stay fixed once encoded data or peers rely on it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ClientDevType {

    /** Android */
    @ProtoEnum(0) PBCDT_ANDROID, //0
    /** IOS */
    @ProtoEnum(1) PBCDT_IOS, //1
    /** Window Phone */
    @ProtoEnum(2) PBCDT_WP, //2
    @ProtoEnum(3) PBCDT_SERVER, //3
    @ProtoEnum(4) PBCDT_WEB, //4
    /* 企业版*/
    @ProtoEnum(5) PBCDT_IOS_ENTERPRISE, //5

    @ProtoEnum(6) PBCDT_ANDROID_ENTERPRISE, //6

}
