package com.garsadex.pocket.acl.net;

import java.util.List;

/**
 * 一项模块权限 (acl) 及拥有它的人员. type / privilegeType / aclId 是同一个模块号,
 * memberIds / ids 是同一份人员 serverId 列表.
 */
public class AclItem {

    public int type;
    public int privilegeType;
    public int aclId;

    public List<Long> memberIds;
    public List<Long> ids;

    public AclItem(int type, List<Long> memberIds) {
        this.type = type;
        this.privilegeType = type;
        this.aclId = type;
        this.memberIds = memberIds;
        this.ids = memberIds;
    }
}
