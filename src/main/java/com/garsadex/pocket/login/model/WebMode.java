package com.garsadex.pocket.login.model;

/**
 * Pb Web 登陆状态
 */
public enum WebMode {
    /**
     * web 登陆未成功
     */
    WEB_OFFLINE,
    /**
     * 扫码登陆状态
     */
    WEB_ONLINE
}
