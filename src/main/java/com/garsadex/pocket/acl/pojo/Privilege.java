package com.garsadex.pocket.acl.pojo;

/**
 * 特权类型: 与 PrivilegeType 同一套取值 (此处只是另一名称).
 */
public final class Privilege {

    /** 员工管理员权限 */
    public static final PrivilegeType PRVLG_MNG_ROSTER = PrivilegeType.PRVLG_MNG_ROSTER;

    private Privilege() {
    }
}
