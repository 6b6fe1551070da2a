package com.garsadex.pocket.connect;

/**
 * The constant HIGHT keeps its spelling because enum names are compared and serialized by name.
 */
public enum IpPriority {
    /**
     * 低优先级
     */
    LOW,
    /**
     * 普通优先级
     */
    NORMAL,
    /**
     * 高优先级
     */
    HIGHT,
    /**
     * 从域名获取
     */
    DNS;
}
