/*
 * Mutable data holder for a login response, with no logic.
 */
package com.garsadex.pocket.login.model;

import com.garsadex.pocket.roster.pojo.PidType;

/**
 * 登陆PB反馈数据体
 */
public class LoginResponse {
    public int type;
    public long length;
    public long size;
    public long offset;
    public boolean compressed;
    public String name;
    public PidType pidType;
    /**
     * Reuses WebMode, so it is WEB_OFFLINE, WEB_ONLINE, or null if never set.
     */
    public WebMode mode;
    public byte[] data;
}
