/*
 * Grants work-track access when a permit exists and any of its three flags is nonzero; null means
 * none.
 */
package com.garsadex.pocket.worktrack.sync;

import com.garsadex.pocket.worktrack.pojo.WtPermit;

/**
 * 外勤轨迹权限判断。
 */
public class WtPermitUtil {
    /** 有管理、查看或需要定位中的任一项 */
    public static boolean hasPermission(WtPermit permit) {
        return permit != null && (permit.permit != 0 || permit.lookup != 0 || permit.needLocation != 0);
    }
}
