/*
 * Enum of six sign states numbered 0 to 5 in declaration order, from not started through an
 * auto-sign exception without a reason; getValue returns that number.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaSignResult {

    WA_NOT_START(0),

    WA_CAN_SIGN(1),

    WA_SIGN_SUCCESS(2),

    WA_SIGN_EXCEPTION(3),

    WA_INVALID(4),

    WA_AUTO_SIGN_EXCEPTION_NO_REASON(5);

    private final int value;

    private PB_WaSignResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
