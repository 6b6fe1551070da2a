/*
 * Plain holder for an address, a numeric port and a protocol type.
 */
package com.garsadex.pocket.connect;

public class IpPortProtocol {
    /**
     * IP
     */
    public String ip;
    /**
     * 端口
     */
    public int port;
    /**
     * 连接协议
     */
    public int type;
}
