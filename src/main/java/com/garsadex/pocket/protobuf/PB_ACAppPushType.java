/*
 * Enum whose wire values 0, 1 and 2 come from its @ProtoEnum annotations.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ACAppPushType {

    @ProtoEnum(0)
    ADD_ACAPP,
    @ProtoEnum(1)
    DELETE_ACAPP,
    @ProtoEnum(2)
    REMOVE_ACAPP

}
