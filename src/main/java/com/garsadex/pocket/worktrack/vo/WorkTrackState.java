/*
 * Plain holder of two flags, both set through the constructor and left public for later change.
 * toString prints both.
 */
package com.garsadex.pocket.worktrack.vo;

/**
 * 外勤轨迹应用的状态：enabled 本人可用（有任一权限），opened 本人正在上报位置。
 */
public class WorkTrackState {
    public boolean enabled;
    public boolean opened;

    public WorkTrackState(boolean enabled, boolean opened) {
        this.enabled = enabled;
        this.opened = opened;
    }

    @Override
    public String toString() {
        return "WorkTrackState{enabled=" + enabled + ", opened=" + opened + '}';
    }
}
