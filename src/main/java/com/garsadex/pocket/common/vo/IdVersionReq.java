/*
 * Takes a primitive id and version, so there is no null case; toString prefixes the parent's text
 * with a fixed label.
 */
package com.garsadex.pocket.common.vo;

/**
 * pb数据请求公共模板 带有指定id类型
 */
public class IdVersionReq extends IdVersion {
    public IdVersionReq(long serverId, int version) {
        super();
        this.serverId = serverId;
        this.version = version;
    }

    /*
     * (non-Javadoc)
     *@see com.garsadex.pocket.common.vo.IdVersion#toString()
     */
    @Override
    public String toString() {
        return "CommonIdverReq{} " + super.toString();
    }

}
