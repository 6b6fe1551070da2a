/*
 * Event object carrying the device's bound info together with an int bound status, both printed by
 * toString.
 */
package com.garsadex.pocket.workattendance.event;

import com.garsadex.pocket.workattendance.pojo.BoundInfo;

/**
 * @class desc:实体本机绑定信息
 */
public class BoundInfoEvent {

    public BoundInfo boundInfo;

    public int boundStatus;

    @Override
    public String toString() {
        return "WrkAttBondInfoEvent{" +
                "boundInfo=" + boundInfo +
                ", boundStatus=" + boundStatus +
                '}';
    }
}
