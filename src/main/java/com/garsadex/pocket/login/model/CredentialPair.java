package com.garsadex.pocket.login.model;

/**
 * 单独抽象出用于登陆请求的用户帐号与密码
 * {@link LoginConfig}
 */
public class CredentialPair {
    /**
     * 用户账号
     */
    public String account;
    /**
     * 用户密码
     */
    public String password;
}
