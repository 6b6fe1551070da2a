/*
 * Plain mutable holder for one department in a scope. createSelectList fills every field, and
 * buildStatueList reads gid and status.
 */
package com.garsadex.pocket.roster.activity.chooser.select.model;

/**
 * 适用范围里的一个部门：部门 id、上级部门 id、占用状态（PB_WaGroupStatus 的序号）和 id 类型（2 为全体）。
 */
public class RosterGroupSelectGid {
    private long gid;
    private long parentGid;
    /**
     * In buildStatueList, 0 or an out-of-range value shows as WA_OTHER_MARK unless the gid is one
     * of the step's own.
     */
    private int status;
    private int gidType;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getParentGid() {
        return parentGid;
    }

    public void setParentGid(long parentGid) {
        this.parentGid = parentGid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGidType() {
        return gidType;
    }

    public void setGidType(int gidType) {
        this.gidType = gidType;
    }
}
