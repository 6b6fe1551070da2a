/*
 * Stores the legwork permissions returned by a sync through LegWorkPermissionDao. A null result or
 * an error result is only logged. On success each non-null element of dataList is saved in order.
 * Any exception, such as a null dataList or an element of another type, is logged and stops the
 * remaining saves.
 */
package com.garsadex.pocket.legwork.sync;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;

import java.util.Iterator;

public class SyncPermissionCallback implements Callback {

    @Override
    public <T> void deliver(Callback.CallbackInfo<T> info) {
        if (info == null) {
            AppLogger.debug("SyncLegWrkPermissionCallback", " info is null");
            return;
        }
        if (info.error) {
            AppLogger.debug("SyncLegWrkPermissionCallback", " is err code is:" + info.errorCode);
            return;
        }
        AppLogger.debug("SyncLegWrkPermissionCallback", " sucess" + info);
        try {
            // The elements are cast to LegWorkPermission one at a time. Null entries are skipped,
            // and entries saved before a failure stay saved.
            for (Iterator iterator = info.dataList.iterator(); iterator.hasNext();) {
                LegWorkPermission p = (LegWorkPermission) iterator.next();
                if (p != null) {
                    AppLogger.debug("SyncLegWrkPermissionCallback", "SyncLegWrkPermissionCallback insertOrUpdate " + p);
                    LegWorkPermissionDao.INSTANCE.savePermission(p);
                }
            }
        } catch (Exception e) {
            AppLogger.error("SyncLegWrkPermissionCallback", e);
        }
    }
}
