/*
 * Two constants; getValue returns 0 for WA_ENABLE and 1 for WA_DISABLE.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaStatus {
    WA_ENABLE(0) ,
    WA_DISABLE(1) ;
    private final int value;

    private PB_WaStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
