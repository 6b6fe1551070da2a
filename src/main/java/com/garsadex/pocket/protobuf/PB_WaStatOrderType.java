/*
 * Two constants; getValue returns 0 for WA_CLOCK_WISE and 1 for WA_ANTICLOCK_WISE, from their
 * constructor arguments.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaStatOrderType {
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
