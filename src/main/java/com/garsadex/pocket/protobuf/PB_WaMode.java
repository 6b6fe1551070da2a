/*
 * Enum of two modes, normal and extra; getValue returns wire number 0 or 1.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaMode {

    WA_NORMAL(0),

    WA_EXTRA(1);

    private final int value;

    private PB_WaMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
