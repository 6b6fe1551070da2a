package com.garsadex.pocket.login.state;

/**
 * 登录状态
 */
public enum LoginStatus {

    /**
     * Default state before any login attempt has finished.
     */
    None, // 不处于登录
    Error, // 登录错误
    Success // 登录成功
}
