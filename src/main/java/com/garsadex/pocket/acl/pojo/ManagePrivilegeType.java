package com.garsadex.pocket.acl.pojo;

/**
 * 管理权限类型: 与 PrivilegeType 同一套取值 (此处只是另一名称), 供 PrivilegeChecker.hasPrivilege 使用.
 */
public final class ManagePrivilegeType {

    /** 大事记管理员权限 */
    public static final PrivilegeType PRVLG_MNG_MONMENT = PrivilegeType.PRVLG_MNG_MONMENT;

    private ManagePrivilegeType() {
    }
}
