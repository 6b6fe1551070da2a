/*
 * Values start at 1, so getValue is ordinal() plus one: SMS gives 1 and QQ_ZONE gives 7.
 */
package com.garsadex.pocket.protobuf;

public enum PB_Way {
    SMS(1) ,
    FRIENDS(2) ,
    BLOG(3) ,
    FACE(4) ,
    QQ(5) ,
    CIRCLE_FRIENDS(6) ,
    QQ_ZONE(7) ;
    private final int value;

    private PB_Way(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
