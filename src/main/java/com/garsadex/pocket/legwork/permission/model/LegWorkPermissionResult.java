/*
 * Holds the department and member ids a user may view for one permission type. The ids are copied
 * out of a LegWorkPermission, so later edits to that permission's lists do not reach the result.
 */
package com.garsadex.pocket.legwork.permission.model;

import com.garsadex.pocket.legwork.pojo.LegWorkPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 某人在某模块的查看权限：可查看的部门和成员
 */
public class LegWorkPermissionResult {

    public LegWorkPermission.PermissionType type;

    /**
     * Never null after construction; from only appends to these lists.
     */
    public List<Long> groupIds = new ArrayList<Long>();

    public List<Long> contactIds = new ArrayList<Long>();

    public LegWorkPermissionResult() {
    }

    public static LegWorkPermissionResult from(LegWorkPermission permission) {
        LegWorkPermissionResult result = new LegWorkPermissionResult();
        // A null permission gives a null type and empty lists, and null id lists on the permission
        // are skipped.
        if (permission != null) {
            result.type = permission.type;
            if (permission.groupIds != null) {
                result.groupIds.addAll(permission.groupIds);
            }
            if (permission.contactIds != null) {
                result.contactIds.addAll(permission.contactIds);
            }
        }
        return result;
    }

    /** 至少能查看一个部门或一个成员 */
    public boolean hasIds() {
        return !groupIds.isEmpty() || !contactIds.isEmpty();
    }
}
