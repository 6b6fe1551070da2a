package com.garsadex.pocket.workattendance.net;

/**
 * Three status ints plus the time they were last updated.
 */
public class WaStatus {
    public int statusA;

    public int statusB;

    public int statusC;

    public long updateTime;
}
