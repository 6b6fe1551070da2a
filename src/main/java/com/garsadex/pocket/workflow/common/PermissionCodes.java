/*
 * Converts a legwork permission type into the fixed integer code used for it, with 0 meaning no
 * code.
 */
package com.garsadex.pocket.workflow.common;

import com.garsadex.pocket.legwork.pojo.LegWorkPermission;

/**
 * 描述：权限code定义
 */
public class PermissionCodes {
    /**
     * Returns 0 for null and for any type not listed below, since code starts at 0 and the default
     * branch leaves it unchanged.
     */
    public static int toCode(LegWorkPermission.PermissionType type) {
        int code = 0;
        if (type == null) {
            return code;
        }
        switch (type) {
            // General features take codes 1 to 6 in the order listed here, e.g.
            // PERMISSION_CLOUD_DISK gives 6.
            case PERMISSION_NOTIFY: {
                code = 1;
                break;
            }
            case PERMISSION_CUSTOMER: {
                code = 2;
                break;
            }
            case PERMISSION_WRK_REPORT: {
                code = 3;
                break;
            }
            case PERMISSION_SALES_CHANGE: {
                code = 4;
                break;
            }
            case PERMISSION_LEG_WRK: {
                code = 5;
                break;
            }
            case PERMISSION_CLOUD_DISK: {
                code = 6;
                break;
            }
            //-----[工作流权限]-start-----
            case PERMISSION_CRM_ORDER: {
                // Workflow permissions start at 10, so this method returns no code from 7 to 9,
                // e.g. PERMISSION_CRM_REFUND gives 13.
                code = 10;
                break;
            }
            case PERMISSION_CRM_CONTRACT: {
                code = 11;
                break;
            }
            case PERMISSION_CRM_BACKPAY: {
                code = 12;
                break;
            }
            case PERMISSION_CRM_REFUND: {
                code = 13;
                break;
            }
            default: {
                break;
            }
            //-----[工作流权限]-end-----
        }
        return code;
    }
}
