package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * The int values are the wire encoding; keep them fixed when adding constants.
 */
public enum PB_WaSignType implements ProtoEnum {
    WA_SINGLE(0) ,
    WA_TWICE(1) ;
    private final int value;

    private PB_WaSignType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
