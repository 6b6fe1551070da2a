/*
 * Three constants; getValue returns 0, 1 and 2 in declaration order, from each constant's
 * constructor argument.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaWifiSignMatchType {
    WA_WIFI_SIGN_MATCH(0) ,
    WA_WIFI_SIGN_MISMATCH(1) ,
    WA_WIFI_SIGN_NONE(2) ;
    private final int value;

    private PB_WaWifiSignMatchType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
