package com.garsadex.pocket.login.model;

/**
 * 登陆状态信息
 */
public class LoginState {

    /**
     * 路由前缀token
     */
    public String token = "";
    /**
     * 异常状态码
     */
    public int code;
    /**
     * 失败提示语
     */
    public String message;
    /**
     * 限制登陆后, 记录
     */
    public long timestamp;


    /**
     * Zero until a retry is recorded; the code in this class never raises or resets it, so callers
     * own the count.
     */
    public int retryCount;//异常类型的 重试次数
}
