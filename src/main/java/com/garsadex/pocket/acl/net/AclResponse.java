package com.garsadex.pocket.acl.net;

import java.util.List;

/**
 * 模块权限查询的结果; items 与 entries 是同一份列表.
 */
public class AclResponse {

    public List<AclItem> items;
    public List<AclItem> entries;

    public AclResponse(List<AclItem> items) {
        this.items = items;
        this.entries = items;
    }
}
