/*
 * Reads a user's stored permission for one module and wraps it as a LegWorkPermissionResult,
 * returning an empty result of the requested type if the database read fails.
 */
package com.garsadex.pocket.legwork.permission.load;

import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.permission.model.LegWorkPermissionResult;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;

/**
 * 从本地读取某人在某模块的查看权限；要在后台线程调用
 */
public class LegWorkPermissionLoader {

    public static LegWorkPermissionResult loadPermission(long userId, LegWorkPermission.PermissionType type) {
        try {
            // Should findPermission return null, from gives a result with a null type and empty
            // lists.
            return LegWorkPermissionResult.from(LegWorkPermissionDao.INSTANCE.findPermission(userId, type));
        } catch (SQLException e) {
            AppLogger.error("LegWorkPermissionLoader", "loadPermission: " + e);
            // Callers can still test hasIds, which is false for this result.
            LegWorkPermissionResult result = new LegWorkPermissionResult();
            result.type = type;
            return result;
        }
    }
}
