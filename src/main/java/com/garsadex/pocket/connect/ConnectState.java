package com.garsadex.pocket.connect;

/**
 * MOA连接状态枚举
 */
public enum ConnectState {
    /**
     * TCP连接失败
     */
    TCP_CONNECTED_FAILED,
    /**
     * TCP连接成功
     */
    TCP_CONNECTED_SUCCESS,
    /**
     * MOA连接失败
     */
    MOA_CONNECTED_FAILED,
    /**
     * MOA连接成功
     */
    MOA_CONNECTED_SUCCESS
}
