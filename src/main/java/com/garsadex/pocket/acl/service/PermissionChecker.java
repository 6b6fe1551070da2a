/*
 * Stateless static entry point whose single check forwards to PrivilegeChecker, sharing its cached
 * data and background refresh.
 */
package com.garsadex.pocket.acl.service;

import com.garsadex.pocket.acl.pojo.PrivilegeType;

/**
 * 管理权限判断 (读同步到本地的权限, 见 PrivilegeChecker).
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /** 当前用户是否为该类权限的管理员. */
    public static boolean hasPrivilege(PrivilegeType type) {
        return PrivilegeChecker.hasPrivilege(type);
    }
}
