/*
 * Plain holder for login key data as a raw byte array.
 */
package com.garsadex.pocket.login.model;

/**
 * 登陆钥匙数据
 */
public class KeyBlob {
    public byte[] bytes;
}
