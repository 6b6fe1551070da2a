/*
 * Enum of five change kinds, numbered 0 to 4 as sent on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_WaChangePushType {
    @ProtoEnum(0)WA_ADMIN_CHANGE,
    @ProtoEnum(1)WA_LOOK_UP_CHANGE,
    @ProtoEnum(2)WA_SIGN_CHANGE,
    @ProtoEnum(3)WA_BOUND_INFO_CHANGE,
    @ProtoEnum(4)WA_BOUND_STATUS_CHANGE;
}
