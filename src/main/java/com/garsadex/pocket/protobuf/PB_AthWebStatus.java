/*
 * Two-value protobuf enum; Wire encodes the @ProtoEnum numbers, not the order of the constants.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_AthWebStatus {

    @ProtoEnum(0) AWS_OFFLINE, //0

    @ProtoEnum(1) AWS_ONLINE, //1

}
