/*
 * Static access to the logged-in user's server id, read from ApplicationUtils on each call.
 */
package com.garsadex.pocket;

/**
 * 当前登录用户的静态入口；数据取自 ApplicationUtils。
 */
public class CurrentUser {

    /**
     * Private so the class is used only through its static method.
     */
    private CurrentUser() {
    }

    /** 当前用户的 serverId */
    public static long getServerId() {
        return ApplicationUtils.getServerId();
    }
}
