package com.garsadex.pocket.acl.pojo;

/**
 * 一项模块权限 (模块号 type, 与 privilegeType 同值); 类常量为管理权限类型 (PrivilegeType 的另一名称).
 */
public class AclPrivilege {

    /** 客户管理员权限 */
    public static final PrivilegeType PRVLG_MNG_CRM = PrivilegeType.PRVLG_MNG_CRM;

    /** 仓库管理员权限 */
    public static final PrivilegeType PRVLG_MNG_STORE = PrivilegeType.PRVLG_MNG_STORE;

    /** 模块号 (如 1 发公告, 27 短信群发) */
    public int type;
    public int privilegeType;

    public AclPrivilege() {
    }
}
