package com.garsadex.pocket.acl.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块成员查询的结果 (AclService.queryMembers 的 info.data).
 */
public class PrivilegeResponse {

    public List<PrivilegeItem> items;

    public PrivilegeResponse(List<PrivilegeItem> items) {
        this.items = items;
    }

    /** 由 AclRequest 的查询结果转换. */
    public static PrivilegeResponse from(AclResponse response) {
        List<PrivilegeItem> items = new ArrayList<PrivilegeItem>();
        if (response != null && response.items != null) {
            for (AclItem item : response.items) {
                if (item != null) {
                    items.add(new PrivilegeItem(item.type, item.memberIds));
                }
            }
        }
        return new PrivilegeResponse(items);
    }
}
