package com.garsadex.pocket.moment.vo;

/** Outcome of deleting one moment on the server: its server id and the error code (0 for success). */
public class MomentDeleteResult {
    public long serverId;
    public int errorCode;

    public MomentDeleteResult() {
    }

    public MomentDeleteResult(long serverId, int errorCode) {
        this.serverId = serverId;
        this.errorCode = errorCode;
    }
}
