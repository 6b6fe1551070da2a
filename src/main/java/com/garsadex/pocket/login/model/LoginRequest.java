/*
 * Plain mutable container for a login request body.
 */
package com.garsadex.pocket.login.model;

import java.util.List;

/**
 * 登陆PB请求数据体
 */
public class LoginRequest {
    public String ciphertext;//登陆的密码 密文
    public List<String> headers;
    public int version;
    public int count;
    public String keyId;
    public String signature;
    /**
     * Null until set, since no default algorithm is assigned here.
     */
    public PbAlgorithm algorithm;
    public byte[] payload;

    /**
     * Two choices: leave data as is, or use AES.
     */
    public static enum PbAlgorithm {
        /**
         * 什么都不做
         */
        PBALGO_NONE,

        /**
         * AES 加密
         */
        PBALGO_AES,
    }
}
