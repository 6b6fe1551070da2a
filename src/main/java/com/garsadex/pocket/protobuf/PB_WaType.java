/*
 * Two constants; getValue returns 0 for WA_BEGIN_WORK and 1 for WA_END_WORK.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaType {
    WA_BEGIN_WORK(0) ,
    WA_END_WORK(1) ;
    private final int value;

    private PB_WaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
