/*
 * Mutable record of one past login, kept as plain public fields.
 */
package com.garsadex.pocket.login.model;

/**
 * 登陆历史记录对象
 */
public class LoginRecord {
    public String name;//用户任意平台登入的名称
    public LoginApi.LoginRequestType credential;//用户任意平台登入的凭证
    public String host;
    public String token;
    public long expireTime;
    /**
     * New records have auto-login on unless it is cleared.
     */
    public boolean autoLogin = true;
}
