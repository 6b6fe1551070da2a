/*
 * Enum of out categories whose wire numbers are not contiguous: WA_OUT_OTHER is 10 while its
 * ordinal() is 2, so convert with getValue, never ordinal.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaOutType {

    WA_OUT_BUSINESS_TRAVEL(0),

    WA_OUT_FIELD_PERSONNEL(1),

    WA_OUT_OTHER(10);

    private final int value;

    private PB_WaOutType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
