package com.garsadex.pocket.acl.net;

import java.util.List;

/**
 * 一个模块 (type) 及拥有其权限的人员 serverId.
 */
public class PrivilegeItem {

    public int type;
    public List<Long> memberIds;

    public PrivilegeItem(int type, List<Long> memberIds) {
        this.type = type;
        this.memberIds = memberIds;
    }
}
