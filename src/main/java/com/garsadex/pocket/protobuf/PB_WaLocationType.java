/*
 * Enum of two location kinds, point and Wi-Fi; getValue returns wire number 0 or 1.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaLocationType {

    WA_LOCATION_POINT(0),

    WA_LOCATION_WIFI(1);

    private final int value;

    private PB_WaLocationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
