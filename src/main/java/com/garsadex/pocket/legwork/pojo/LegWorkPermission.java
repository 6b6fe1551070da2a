/*
 * ORMLite entity in t_legwork_permission that records which departments and members one person may
 * view in one module. Only pid, orderId, type and groupBlob are columns. groupIds, contactIds and
 * permissionTypes are in-memory fields, so the two id lists survive a reload only through
 * groupBlob.
 */
package com.garsadex.pocket.legwork.pojo;

import com.garsadex.pocket.common.pojo.BaseModel;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤及CRM各模块的查看权限：某人(pid)可查看的部门和成员。
 * groupIds 和 contactIds 由 LegWorkPermissionResolver 存入 group_blob。
 */
@DatabaseTable(tableName = "t_legwork_permission")
public class LegWorkPermission extends BaseModel {

    /** 权限所属的模块 */
    public enum PermissionType {
        /**
         * Names matter, not order, because the type column stores constant names.
         */
        PERMISSION_LEG_WRK,
        PERMISSION_WRK_REPORT,
        PERMISSION_CUSTOMER,
        PERMISSION_SALES_CHANGE,
        PERMISSION_CRM_ORDER,
        PERMISSION_CRM_BACKPAY,
        PERMISSION_CRM_CONTRACT,
        PERMISSION_CRM_REFUND,
        PERMISSION_CLOUD_DISK,
        PERMISSION_NOTIFY,
        PERMISSION_WORK_TRACK
    }

    /** 被授权人的serverId */
    @DatabaseField(columnName = "pid")
    public long pid;

    @DatabaseField(columnName = "order_id")
    public int orderId;

    /**
     * Stored by constant name (ENUM_STRING), so renaming a PermissionType breaks saved rows, but
     * reordering the constants does not.
     */
    @DatabaseField(columnName = "permission_type", dataType = DataType.ENUM_STRING)
    public PermissionType type;

    /** groupIds 与 contactIds 的序列化 */
    @DatabaseField(columnName = "group_blob", dataType = DataType.BYTE_ARRAY)
    public byte[] groupBlob;

    /** 可查看的部门 */
    public List<Long> groupIds = new ArrayList<Long>();

    /** 可查看的成员 */
    public List<Long> contactIds = new ArrayList<Long>();

    /** 合并后的多个模块 */
    public List<PermissionType> permissionTypes;

    public LegWorkPermission() {
    }

    @Override
    public String toString() {
        return "LegWorkPermission{pid=" + pid + ", type=" + type + ", groupIds=" + groupIds
                + ", contactIds=" + contactIds + "}";
    }
}
