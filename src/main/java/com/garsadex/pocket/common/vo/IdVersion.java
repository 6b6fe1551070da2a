/*
 * Carries a server id and data version for protobuf data requests, printed by toString as a
 * bracketed pair; valid starts true.
 */
package com.garsadex.pocket.common.vo;

/**
 * pb数据请求公共模板
 */
public class IdVersion {

    public boolean valid = true;

    /**
     * 数据服务器id
     */
    public long serverId;

    /**
     * 数据版本号
     */
    public int version;

    /**
     * 默认构造函数
     */
    public IdVersion() {
    }

    /**
     * A null argument leaves its field at the default 0.
     */
    public IdVersion(Long serverId, Integer version) {
        if (serverId != null) {
            this.serverId = serverId.longValue();
        }
        if (version != null) {
            this.version = version.intValue();
        }
    }

    /*
     * (non-Javadoc)
     *@see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "[serverId = " + serverId + " ; version = " + version + "]";
    }

}
