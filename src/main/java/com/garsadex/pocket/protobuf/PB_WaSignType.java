/*
 * Two constants whose getValue yields the constructor number, 0 or 1, matching declaration order.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaSignType {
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
