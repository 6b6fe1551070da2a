/*
 * Two constants; getValue returns 0 for CREATE_USER and 1 for NORMAL_USER.
 */
package com.garsadex.pocket.protobuf;

public enum PB_WaUserType {
    CREATE_USER(0) ,
    NORMAL_USER(1) ;
    private final int value;

    private PB_WaUserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
