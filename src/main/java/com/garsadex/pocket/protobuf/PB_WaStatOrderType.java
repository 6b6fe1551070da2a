package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Wire values 0 and 1; renumbering either breaks messages exchanged with the server.
 */
public enum PB_WaStatOrderType implements ProtoEnum {
    WA_CLOCK_WISE(0) ,
    WA_ANTICLOCK_WISE(1) ;
    private final int value;

    private PB_WaStatOrderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
