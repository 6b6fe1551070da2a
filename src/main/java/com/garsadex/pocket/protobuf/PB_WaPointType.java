/*
 * Enum of in and out point kinds, with wire numbers 0 and 1 through getValue.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaPointType {

    WA_POINT_IN(0),

    WA_POINT_OUT(1);

    private final int value;

    private PB_WaPointType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
