/*
 * Three constants; getValue returns each one's constructor number, 0 to 2, which here matches
 * ordinal().
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaSignTimeType {
    WA_TIME_EARLY(0) ,
    WA_TIME_ON(1) ,
    WA_TIME_LATE(2) ;
    private final int value;

    private PB_WaSignTimeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
