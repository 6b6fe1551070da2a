/*
 * Enum of inside and outside range kinds, with wire numbers 0 and 1 through getValue.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaSignRangeType {

    WA_RANGE_TYPE_IN(0),

    WA_RANGE_TYPE_OUT(1);

    private final int value;

    private PB_WaSignRangeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
