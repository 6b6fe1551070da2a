/*
 * Extends AclRequest for callers of the privilege service. The static admin check forwards to
 * PrivilegeChecker, queryMembers rewraps the base AclResponse as a PrivilegeResponse, and a
 * short[] overload of removeMember widens module ids to int.
 */
package com.garsadex.pocket.acl.service;

import com.garsadex.pocket.acl.net.AclResponse;
import com.garsadex.pocket.acl.net.PrivilegeResponse;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;

/**
 * 权限服务: 管理权限的判断 (PrivilegeChecker) 与模块成员的查询和增删 (AclRequest).
 * 查询结果 (info.data) 为 PrivilegeResponse.
 */
public class AclService extends AclRequest {

    public AclService() {
    }

    /** 当前用户是否为该类权限的管理员. */
    public static boolean hasPrivilege(PrivilegeType type) {
        return PrivilegeChecker.hasPrivilege(type);
    }

    /** 拥有该模块权限的人员; 回调的 info.data 为 PrivilegeResponse. */
    @Override
    public void queryMembers(int moduleId, final Callback callback) {
        // The base query runs on the shared executor, so this wrapper and the conversion run on
        // that thread; a null info becomes EMPTY_RESULT, and other errors keep their code.
        super.queryMembers(moduleId, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info == null || info.error) {
                    CallbackUtils.errorCallback(callback, info == null ? ErrorCodes.EMPTY_RESULT : info.errorCode);
                } else {
                    CallbackUtils.successCallback(callback, PrivilegeResponse.from((AclResponse) info.data));
                }
            }
        });
    }

    public void removeMember(long contactId, Callback callback, short[] moduleIds) {
        // A null array becomes an empty int array, which sends a cancel request carrying no
        // privileges.
        int[] ids = new int[moduleIds == null ? 0 : moduleIds.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = moduleIds[i];
        }
        removeMember(contactId, callback, ids);
    }
}
