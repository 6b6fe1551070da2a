/*
 * Enum of valid and invalid bound states, with wire numbers 0 and 1 through getValue.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaSignBoundType {

    WA_BOUND_VALID(0),

    WA_BOUND_INVALID(1);

    private final int value;

    private PB_WaSignBoundType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
