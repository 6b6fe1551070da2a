package com.garsadex.pocket.connect;

/**
 * IM连接状态枚举
 */
public enum ConnectStatus {
    /**
     * 无网络
     */
    NO_NET,
    /**
     * 连接失败
     */
    CONNECT_FAILED,
    /**
     * 连接成功
     */
    CONNECT_SUCCESS

    ;

}
